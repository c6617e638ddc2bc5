import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite.java
 *
 * An image wrapper with an optional source cell, a draw offset and a
 * transform. A sprite either owns a whole image (loaded from a PNG,
 * optionally recoloured through {@link #palettes}) or shows a cell cut
 * out of another sprite's image. Mirrored, flipped and turned sprites are
 * drawn through Nokia's DirectGraphics.
 *
 * <p>{@link #draw(Graphics,int,int)} draws with
 * {@link Graphics#TOP} | {@link Graphics#LEFT} as anchor.
 *
 * <p>{@link #needsFlip} is initialised {@code true} and makes the
 * transformed draw path move {@code sourceX} and {@code sourceY} on the
 * first render only, so a transformed sprite does not double-flip on
 * subsequent draws.
 */
public final class Sprite {
	public static Hashtable cache = new Hashtable();

	/* The sprite's image data */

	public Image image;

	/* Constant sprite dimensions */

	public int width, height;

	/* Draw offset and how the sprite should be transformed (one of the TRANS_* values) */

	public int offsetX, offsetY;
	public int transform;

	boolean needsFlip = true;

	/* Position within parent sprite (if not at origin) */

	private int sourceX, sourceY;

	private boolean placed = false;

	/*
	 * Colour lists used to recolour PNG palettes: recolorPng replaces each
	 * colour of palettes[i] with the colour at the same position in
	 * palettes[i + 1].
	 */
	public static final short[][][] palettes = {
			{ { 0x70, 0xdc, 0xff }, { 0x00, 0x87, 0xee }, { 0x00, 0x47, 0xb6 }, { 0x03, 0x00, 0x70 },
					{ 0x00, 0xff, 0xf1 }, { 0x38, 0x93, 0xff }, { 0x00, 0x2a, 0xc9 } },

			{ { 0x13, 0xe8, 0xff }, { 0x00, 0xb5, 0xf1 }, { 0x00, 0x91, 0xcd }, { 0x00, 0x49, 0x80 },
					{ 0x00, 0xff, 0xff }, { 0x00, 0xc6, 0xff }, { 0x00, 0x6f, 0xc2 } },

			{ { 0x70, 0xdc, 0xff }, { 0x00, 0x87, 0xee }, { 0x00, 0x47, 0xb6 }, { 0x03, 0x00, 0x70 },
					{ 0x00, 0xff, 0xf1 }, { 0x38, 0x93, 0xff }, { 0x00, 0x2a, 0xc9 } },

			{ { 0xff, 0xe8, 0x6e }, { 0xfa, 0x9e, 0x00 }, { 0xbf, 0x68, 0x00 }, { 0x6c, 0x02, 0x0c },
					{ 0xe1, 0xd2, 0x00 }, { 0xdc, 0x02, 0x1c }, { 0x9c, 0x41, 0x18 } },

			{ { 0x70, 0xdc, 0xff }, { 0x00, 0x87, 0xee }, { 0x00, 0x47, 0xb6 }, { 0x03, 0x00, 0x70 },
					{ 0x00, 0xff, 0xf1 }, { 0x38, 0x93, 0xff }, { 0x00, 0x2a, 0xc9 } },

			{ { 0xff, 0xdc, 0xbe }, { 0xff, 0x9e, 0x82 }, { 0xe6, 0x54, 0x5d }, { 0x6c, 0x02, 0x0c },
					{ 0xff, 0xe1, 0xe6 }, { 0xff, 0x80, 0x92 }, { 0xd6, 0x3a, 0x2f } },

			{ { 0xff, 0x54, 0x00 }, { 0xff, 0x8f, 0x35 }, { 0xff, 0xf4, 0x68 }, { 0x72, 0x50, 0xd6 },
					{ 0x9c, 0x6d, 0xf3 }, { 0xeb, 0xd3, 0xfd },

			},

			{ { 0x72, 0x50, 0xd6 }, { 0x9c, 0x6d, 0xf3 }, { 0xeb, 0xd3, 0xfd }, { 0xff, 0x54, 0x00 }, { 0xff, 0x8f, 0x35 },
					{ 0xff, 0xf4, 0x68 },

			},

			{ { 0x00, 0x54, 0xc6 }, { 0x00, 0x68, 0xc6 }, { 0x00, 0x55, 0x91 }, { 0x00, 0x81, 0xef }, { 0x00, 0xaa, 0xef } },

			{ { 0xa7, 0x13, 0x19 }, { 0xb0, 0x48, 0x08 }, { 0x8f, 0x07, 0x05 }, { 0xac, 0x6e, 0x0c }, { 0xb5, 0x9f, 0x29 } },

			{ { 0xc8, 0xb4, 0x74 }, { 0xbf, 0xac, 0x71 }, { 0xba, 0xa3, 0x5d }, { 0xcd, 0xbe, 0x89 }, { 0xaa, 0x90, 0x43 } },

			{ { 0x85, 0x80, 0x7e }, { 0x78, 0x75, 0x72 }, { 0x62, 0x6f, 0x66 }, { 0x93, 0x8e, 0x88 }, { 0x56, 0x5a, 0x53 } },

			{ { 0xe4, 0xef, 0x60 }, { 0x99, 0xcc, 0x33 }, { 0x89, 0xe0, 0x48 }, { 0xa6, 0xd5, 0x86 }, { 0x6b, 0xbf, 0x4f },
					{ 0x21, 0xa7, 0x8c }, { 0x46, 0x87, 0x1a }, { 0x35, 0x60, 0x2b }, },
			{ { 0x83, 0x85, 0x36 }, { 0x59, 0x72, 0x1d }, { 0x50, 0x7d, 0x28 }, { 0x74, 0x95, 0x5e }, { 0x5e, 0x8a, 0x40 },
					{ 0x17, 0x75, 0x62 }, { 0x31, 0x5e, 0x12 }, { 0x25, 0x43, 0x1e }, } };

	/* Constructor */

	public Sprite(Sprite sprite, int i, int j, int width0, int height0) {
		image = sprite.image;
		width = width0;
		height = height0;
		// i and j count cells, and the result adds to the parent's position. For example, a parent
		// at sourceX 32 with i = 2 and width 16 gives 64.
		sourceX = i * width + sprite.sourceX;
		sourceY = j * height + sprite.sourceY;
		placed = true;
	}

	public Sprite(Sprite sprite, int transform0) {
		image = sprite.image;
		width = sprite.width;
		height = sprite.height;
		offsetX = sprite.offsetX;
		offsetY = sprite.offsetY;
		sourceX = sprite.sourceX;
		sourceY = sprite.sourceY;
		placed = sprite.placed;
		transform = Sprite.TRANS_NONE;

		// Only the lowest set bit counts. For example, 0b00011 gives TRANS_MIRROR.
		if ((transform0 & (1 << 0)) != 0) {
			transform = Sprite.TRANS_MIRROR;
		} else if ((transform0 & (1 << 1)) != 0) {
			transform = Sprite.TRANS_MIRROR_ROT180;
		} else if ((transform0 & (1 << 2)) != 0) {
			transform = Sprite.TRANS_ROT270;
		} else if ((transform0 & (1 << 3)) != 0) {
			transform = Sprite.TRANS_ROT180;
		} else if ((transform0 & (1 << 4)) != 0) {
			transform = Sprite.TRANS_ROT90;
		}

		/* A quarter turn swaps the cell's sides */

		if ((transform == Sprite.TRANS_ROT90) || (transform == Sprite.TRANS_ROT270)) {
			// A quarter turn swaps the cell's sides, so later anchoring and clipping use the
			// turned size.
			width = sprite.height;
			height = sprite.width;
		}
	}

	public Sprite(String name) throws Exception {
		String key = new StringBuffer().append(name).append(1).toString();

		/* If the image hasn't been loaded yet, load it now */

		if (image == null)
			image = loadImage(name);

		width = (short) image.getWidth();
		height = (short) image.getHeight();
		placed = false;
	}

	/* Constructor */

	public Sprite(String name, int paletteIndex) throws Exception {
		String key = new StringBuffer().append(name).append(paletteIndex).toString();

		/* If the image hasn't been loaded yet, load it now */

		if (image == null) {
			// 99 means no recolouring and loads the PNG as it stands.
			if (paletteIndex != 99)
				image = loadPaletteImage(name, paletteIndex);
			else
				image = loadImage(name);
		}

		width = image.getWidth();
		height = image.getHeight();
	}

	/** Automatically determines the sprite position based on alignment flags. **/

	public final void align(int alignment, int width0, int height0) {
		// Cells cut from another sprite keep their offsets and are never aligned.
		if (placed) {
			return;
		}

		int x = alignment & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
		int y = alignment & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);

		// A mirrored sprite is drawn flipped left to right, so its LEFT and RIGHT swap.
		// MIRROR_ROT180 is a vertical flip, so TOP and BOTTOM swap.
		if (transform == Sprite.TRANS_MIRROR) {
			if ((x & Graphics.LEFT) != 0) {
				x = Graphics.RIGHT;
			} else if ((x & Graphics.RIGHT) != 0) {
				x = Graphics.LEFT;
			}
		} else if (transform == Sprite.TRANS_MIRROR_ROT180) {
			if ((y & Graphics.BOTTOM) != 0) {
				y = Graphics.TOP;
			} else if ((y & Graphics.TOP) != 0) {
				y = Graphics.BOTTOM;
			}
		}

		alignment = x | y;

		// RIGHT mirrors the existing offset inside width0. For example, width0 100, offsetX 10 and
		// width 20 give 70, and HCENTER would give 40.
		if ((alignment & Graphics.RIGHT) != 0) {
			offsetX = width0 - offsetX - width;
		} else if ((alignment & Graphics.HCENTER) != 0) {
			offsetX = (width0 - width) >> 1;
		}

		if ((alignment & Graphics.BOTTOM) != 0) {
			offsetY = height0 - height;
		} else if ((alignment & Graphics.VCENTER) != 0) {
			offsetY = (height0 - height) >> 1;
		}
	}

	public final void translate(int offsetX0, int offsetY0) {
		offsetX += offsetX0;
		offsetY += offsetY0;
	}

	/** Draws the specified sprite at the specified coordinates. **/

	public final void draw(Graphics g, int x, int y) {
		drawAnchored(g, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawAnchored(Graphics g, int x, int y, int anchor) {

		/* If neither cropping nor a transform is required, use the faster image draw method */

		if ((placed == false) && (transform == Sprite.TRANS_NONE)) {
			g.drawImage(image, x + offsetX, y + offsetY, anchor);
			return;
		}

		/* Otherwise, the image will need to be rendered differently */

		int transform0 = Sprite.TRANS_NONE;

		/* Determine the sprite's transformation */

		if (transform != Sprite.TRANS_NONE) {
			transform0 = transform;
		}

		/* Determine the position of the sprite based on the alignment */

		if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		}

		// The flipped or turned image is drawn whole, so the cell's source position has to be
		// remapped into transformed image space. Doing it twice would move it back. For example,
		// mirroring a 64-pixel-wide image moves a 16-pixel cell at sourceX 0 to 64 - 0 - 16 = 48.
		if ((transform0 != Sprite.TRANS_NONE) && (needsFlip)) {
			// Keep the untouched sourceX, because the quarter-turn branches overwrite sourceX
			// before they read it again.
			int cellX = sourceX;
			if ((transform0 == Sprite.TRANS_MIRROR) || (transform0 == Sprite.TRANS_ROT180)) {
				sourceX = image.getWidth() - sourceX - width;
			}
			if ((transform0 == Sprite.TRANS_MIRROR_ROT180) || (transform0 == Sprite.TRANS_ROT180)) {
				sourceY = image.getHeight() - sourceY - height;
			}

			/* A quarter turn moves the cell to where it lies in the turned image */

			if (transform0 == Sprite.TRANS_ROT90) {
				// The turned image is image.getHeight() wide. With a 32-pixel-high image, a 16x16
				// cell at (0, 0) moves to (16, 0).
				sourceX = image.getHeight() - sourceY - width;
				sourceY = cellX;
			} else if (transform0 == Sprite.TRANS_ROT270) {
				sourceX = sourceY;
				sourceY = image.getWidth() - cellX - height;
			}
			needsFlip = false;
		}

		/* Store the current clip region */

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		/* Clip to the sprite's cell and draw the image */

		int drawX = x + offsetX;
		int drawY = y + offsetY;

		// clipRect intersects the current clip, so only the cell's width x height area of the
		// shifted image shows. The clip saved above is put back afterwards.
		g.clipRect(drawX, drawY, width, height);

		if (transform0 == Sprite.TRANS_NONE) {
			g.drawImage(image, drawX - sourceX, drawY - sourceY, 0);
		} else {
			GameScreen.directGraphics = DirectUtils.getDirectGraphics(g);
			// MANIPULATIONS is indexed by the TRANS_* value, so every TRANS_* constant must stay
			// below its length of 8.
			GameScreen.directGraphics.drawImage(image, drawX - sourceX, drawY - sourceY, 0, Sprite.MANIPULATIONS[transform0]);
		}

		/* Restore the previous clip region */

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/* Draws the image {@code repeat} times, each {@code width} pixels to the right of the last */

	public final void drawTiled(Graphics g, int x, int y, int anchor, int width, int repeat) {
		// The width parameter hides the field. For example, x 10, width 16 and repeat 3 draw at
		// 10, 26 and 42.
		if ((width == 0) || (repeat <= 1)) {
			g.drawImage(image, x, y, anchor);
		} else {
			for (int i = 0; i < repeat; i++) {
				g.drawImage(image, x + (i * width), y, anchor);
			}
		}
	}

	private static void recolorPng(byte[] png, int paletteIndex) {
		try {
			/* Locate the PLTE header */

			int idatIndex = 0;
			int crc = 0xFFFFFFFF;
			short[][] fromPalette, toPalette;

			// If no PLTE is found, idatIndex stays 0, and reading the length at index -4 throws.
			// The catch then leaves the palette bytes untouched.
			for (int i = 0; i < png.length - 3; ++i) {
				if ((png[i] == (byte) 'P') && (png[i + 1] == (byte) 'L') && (png[i + 2] == (byte) 'T') && (png[i + 3] == (byte) 'E')) {
					idatIndex = i;
					break;
				}
			}

			int transform0 = idatIndex;
			int transform = idatIndex;

			/* Calculate the initial CRC */

			for (int i = transform0; i < transform0 + 4; ++i) {
				crc = updateCrc(png[i], crc);
			}

			/* Find out how big the chunk of palette data is */

			int tfm = transform - 4;
			// The chunk length is the big-endian 4 bytes before the type. Each entry takes 3
			// bytes, so 21 bytes is 7 colours.
			int length = ((png[tfm++] & 0xFF) << 24) | ((png[tfm++] & 0xFF) << 16) | ((png[tfm++] & 0xFF) << 8) | ((png[tfm++] & 0xFF));

			/* Convert the palette entries to the specified palette colours */

			for (int i = 4; i < 4 + length; i += 3) {

				/* Find this colour in the palette */

				int red = png[transform0 + i + 0] & 0xFF;
				int green = png[transform0 + i + 1] & 0xFF;
				int blue = png[transform0 + i + 2] & 0xFF;

				// paletteIndex must be below palettes.length - 1. Its following list needs at
				// least as many colours, or an exception is swallowed after some entries have
				// already changed.
				if (paletteIndex != -1) {
					fromPalette = Sprite.palettes[paletteIndex];
					toPalette = Sprite.palettes[paletteIndex + 1];

					for (int j = 0; j < fromPalette.length; ++j) {
						if (((int) fromPalette[j][0] == red) && ((int) fromPalette[j][1] == green) && ((int) fromPalette[j][2] == blue)) {
							png[transform0 + i + 0] = (byte) toPalette[j][0];
							png[transform0 + i + 1] = (byte) toPalette[j][1];
							png[transform0 + i + 2] = (byte) toPalette[j][2];
							break;
						}
					}
				} else {

					/* Render as grayscale */

					red = green = blue = (red + green + blue) / 3;

					png[transform0 + i + 0] = (byte) red;
					png[transform0 + i + 1] = (byte) green;
					png[transform0 + i + 2] = (byte) blue;
				}

				/* Update the CRC for this part of the file */

				crc = updateCrc(png[transform0 + i + 0], crc);
				crc = updateCrc(png[transform0 + i + 1], crc);
				crc = updateCrc(png[transform0 + i + 2], crc);
			}

			/* The new CRC is equal to the complement of the final CRC */

			crc = ~crc;

			/* Write the CRC to the file, right after the chunk data */

			png[transform0 + 4 + length + 0] = (byte) (crc >> 24);
			png[transform0 + 4 + length + 1] = (byte) (crc >> 16);
			png[transform0 + 4 + length + 2] = (byte) (crc >> 8);
			png[transform0 + 4 + length + 3] = (byte) (crc);

		} catch (Exception e) {
		}
	}

	/** Updates a CRC32 checksum, given the next 8-bit piece of data. **/

	private static int updateCrc(byte value, int crc) {
		crc = crc ^ (value & 0xFF);

		/* For every bit of the next byte */

		for (int j = 0; j < 8; ++j) {

			/* If the low bit is set, XOR the next CRC with the polynomial */

			if ((crc & 1) != 0) {
				// 0xEDB88320 is the reflected CRC-32 polynomial that PNG uses. It is started with
				// 0xFFFFFFFF and complemented at the end.
				crc = (crc >>> 1) ^ 0xEDB88320;
			} else {
				crc >>>= 1;
			}
		}

		return crc;
	}

	/* Loads a PNG from GameScreen's resource data, falling back to the bundled resource */

	private static Image loadImage(String filename) {
		Image image = null;

		try {
			byte[] png = GameScreen.getResourceData(new StringBuffer().append(filename).append(".png").toString());

			if (png == null) {
				// The fallback reads "/name.png" from the application's bundled resources.
				image = Image.createImage(new StringBuffer().append("/").append(filename).append(".png").toString());
			} else {
				image = Image.createImage(png, 0, png.length);
			}
		} catch (Exception e) {
			// Any failure gives null, and callers then have no image.
			return null;
		}

		return image;
	}

	/**
	 * Load a PNG file and create an image with a different colour palette.
	 **/

	private static Image loadPaletteImage(String filename, int paletteIndex) {
		byte[] png0;

		try {

			/* Read in the original image data */

			byte[] png = GameScreen.getResourceData(new StringBuffer().append(filename).append(".png").toString());

			if (png == null) {
				png = GameScreen.readPngBytes(filename);
			}

			if (png == null) {
				return null;
			}

			/* Create a copy of the original */

			png0 = new byte[png.length];
			// recolorPng writes into this separate array, so the array that was read is left
			// unchanged.
			System.arraycopy(png, 0, png0, 0, png.length);

			/* Change the palette */

			if (paletteIndex != 99) {
				Sprite.recolorPng(png0, paletteIndex);
			}
		} catch (Exception e) {
			return null;
		}

		/* Create the image from the recoloured image */

		return Image.createImage(png0, 0, png0.length);
	}

	/* Transformation constants */

	private static final int TRANS_NONE = 0;
	private static final int TRANS_ROT90 = 5;
	private static final int TRANS_ROT180 = 3;
	private static final int TRANS_ROT270 = 6;
	private static final int TRANS_MIRROR = 2;
	private static final int TRANS_MIRROR_ROT180 = 1;

	/*
	 * DirectGraphics' manipulation for each TRANS_* value: horizontal flip (8192),
	 * vertical flip (16384), or a turn counter-clockwise by 90, 180 or 270 degrees
	 */
	private static final int[] MANIPULATIONS = { 0, 16384, 8192, 180, 0, 270, 90, 0 };
}
