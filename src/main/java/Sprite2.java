/*
 * Models one animated or procedurally drawn effect whose behaviour depends on kind. Kind 0 and
 * other unlisted kinds play frame animation from an image sheet plus a .sp descriptor. Kinds 1, 3
 * and 7 are ring effects, 2 and 4 are 20-particle bursts, 5 is a bouncing object and 6 is a
 * layered beam. The factories newTracker and create clone a template or make a blank instance and
 * set its lifetime; callers then run update once per tick and paint or paintCurrent to draw. Each
 * update adds 50 to timer, and duration, repeats, removeOnEnd and active together decide when the
 * effect stops.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Sprite2 {
    public Sprite[] frames;
    /**
     * Frame indices played in order; seqPos indexes this array and each entry indexes frames.
     */
    private byte[] sequence;
    public int seqPos = 0;
    /**
     * Selects the update and paint rules; 0 is plain frame animation.
     */
    public byte kind = 0;
    /**
     * Sequences read from the .sp file; selectSequence installs one of them as the playing
     * sequence.
     */
    public byte[][] sequences;
    public int frameWidth;
    public int frameHeight;
    public int posX = 0;
    public int posY = 0;
    /**
     * Drawn before this sprite's own frame and kept on the same frame number.
     */
    public Sprite2 overlay;
    public boolean visible = true;
    /**
     * Added to drift on every tick; for kind 5 it is the vertical speed of the bounce.
     */
    public int velocity;
    public int drift;
    /**
     * Loops left: -1 loops without end, and 0 stops frame and phase stepping.
     */
    public int repeats = -1;
    /**
     * Grows by 50 per update; a frame step or phase change happens once it reaches duration, which
     * loadFrames reads as one byte times 50.
     */
    public int timer;
    public int duration;
    /**
     * Set when advance steps off the last frame; read through isWrapped.
     */
    boolean wrapped;
    /**
     * Per-tick movement for the default kind, phase and phase step for the ring kinds, and
     * horizontal speed for kind 5; tracking overwrites both with its own step.
     */
    public int offsetX;
    public int offsetY;
    public boolean active = true;
    public boolean removeOnEnd;
    /**
     * Counts down once per update; while it is above 0 the default paint shakes the frame.
     */
    public int startDelay = -1;
    /**
     * Particle color; kind 2 starts from this value and dims it on every tick.
     */
    public int color = 0xFFE000;
    public String text;
    public int textColor;
    /**
     * Per-particle state for kinds 2 and 4, 20 entries each; positions and velocities use 1024
     * units per pixel.
     */
    public int[][] particlePos;
    public short[][] particleVel;
    public byte[] particleSize;
    public boolean[] particleAlive;
    public boolean flipped;
    public boolean paused = false;
    public boolean tracking = false;
    public boolean arrived = false;
    public boolean locked = false;
    public boolean foreground;
    public byte alignX = 0;
    public byte alignY = 0;
    public byte anchor = 0;
    public int lastPosX = 0;
    public int lastPosY = 0;
    /**
     * Tracking target and arrival tolerance used by intersects; trackSpeed stays 0 unless a caller
     * sets it.
     */
    public int targetX = 0;
    public int targetY = 0;
    public int trackSpeed = 0;
    public int pendingEvents = 0;
    public byte priority = 99;
    public byte weight = 1;
    /**
     * Step toward the target, computed by moveToward and copied into the offsets.
     */
    int stepX;
    int stepY;
    /**
     * Step length for moveToward; setSpeed(vel) sets it from vel / 10, and this default uses 95.
     */
    private int speed = FixedMath.toFixed(FixedMath.divide(95, 10));

    public Sprite2(String spritePath) throws Exception {
        this.loadFrames(spritePath, (String)null, 99);
    }

    /**
     * Plays every frame in array order and takes the frame size from the first sprite, so the
     * array must not be empty.
     */
    public Sprite2(Sprite[] sprites) {
        this.frames = sprites;
        this.sequence = new byte[this.frames.length];

        for(byte i = 0; i < this.frames.length; ++i) {
            this.sequence[i] = i;
        }

        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    public Sprite2(String spritePath, byte mode) throws Exception {
        this.loadFrames(spritePath, (String)null, mode);
    }

    public Sprite2(String spritePath, String details, byte mode) throws Exception {
        this.loadFrames(spritePath, details, mode);
    }

    /**
     * Shares the template's frames, sequence and sequences arrays instead of copying them; kind,
     * color, repeats and the other unlisted fields keep their defaults.
     */
    public Sprite2(Sprite2 sheet) {
        this.frames = sheet.frames;
        this.sequence = sheet.sequence;
        this.seqPos = sheet.seqPos;
        this.posX = sheet.posX;
        this.posY = sheet.posY;
        this.drift = sheet.drift;
        this.visible = sheet.visible;
        this.frameWidth = sheet.frameWidth;
        this.frameHeight = sheet.frameHeight;
        this.duration = sheet.duration;
        this.sequences = sheet.sequences;
        this.wrapped = false;
    }

    /**
     * Frameless instance used by the factories when no template is given; the size still sets the
     * ring clip box and the box tested by intersects.
     */
    public Sprite2(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
        this.wrapped = false;
    }

    public final int getSequenceLength() {
        return this.sequence.length;
    }

    public final int getFrameCount() {
        return this.frames.length;
    }

    /**
     * Positions at or past the end are ignored, and a valid move clears wrapped.
     */
    public final void setSequencePosition(int position) {
        if (position < this.sequence.length) {
            this.seqPos = (byte)position;
            this.wrapped = false;
        }
    }

    /**
     * wrapped turns true only when the step lands exactly one past the end; a position already
     * beyond the end resets to 0 with wrapped cleared.
     */
    public final void advance() {
        ++this.seqPos;
        if (this.seqPos >= this.sequence.length) {
            if (this.seqPos == this.sequence.length) {
                this.wrapped = true;
            } else {
                this.wrapped = false;
            }

            this.seqPos = 0;
        }

    }

    /**
     * Also restarts timer so the new sequence gets a full first frame.
     */
    public final void setSequence(byte[] seq) {
        this.sequence = seq;
        this.seqPos = this.timer = 0;
        this.wrapped = false;
    }

    /**
     * Ignored when there are no sequences or index is out of range. With flag set, each index is
     * shifted by half the frame count into a new array, so with 8 frames {0,1,2} becomes {4,5,6};
     * the stored sequence itself is not modified.
     */
    public final void selectSequence(int index, boolean flag) {
        if (this.sequences != null && index < this.sequences.length) {
            this.wrapped = false;
            byte[] seq = this.sequences[index];
            if (flag) {
                // use the second half of the frame set
                byte[] reversed = new byte[seq.length];

                for(int i = 0; i < reversed.length; ++i) {
                    reversed[i] = (byte)(seq[i] + this.getFrameCount() / 2);
                }

                seq = reversed;
            }

            this.setSequence(seq);
        }
    }

    /**
     * Coordinates are cast to short, so values outside -32768..32767 wrap.
     */
    public final void setPosition(int x, int y) {
        this.posX = (short)x;
        this.posY = (short)y;
    }

    /**
     * Reads <fileName>.sp, where fileName defaults to filePath. The fields come in this order:
     * frame count, width and height bytes; two bytes per frame; an align byte; optional sequences
     * with a duration byte; then per-frame x/y offsets. Source images come from one sheet image,
     * or from per-frame images if the sheet cannot be loaded, and a failure there is swallowed.
     */
    private final void loadFrames(String filePath, String fileName, int format) throws Exception {
        if (fileName == null) {
            fileName = filePath;
        }

        InputStream dataStream = GameScreen.openResourceStream(fileName + ".sp");
        byte frameCount = (byte)dataStream.read();
        this.frameWidth = (byte)dataStream.read();
        this.frameHeight = (byte)dataStream.read();
        this.frames = new Sprite[frameCount];
        Sprite[] palettes = new Sprite[frameCount];

        int frameIndex;
        int rows;
        int y;
        try {
            // cut the frames out of a single sheet image
            Sprite sheet = new Sprite(filePath, format);
            // Sheet cells are taken row by row, left to right, so a 64x32 sheet of 16x16 frames
            // gives source images 0..3 from the top row and 4..7 from the bottom.
            frameIndex = sheet.width / this.frameWidth;
            rows = sheet.height / this.frameHeight;
            int index = 0;

            for(y = 0; y < rows; ++y) {
                for(int x = 0; x < frameIndex; ++x) {
                    palettes[index] = new Sprite(sheet, x, y, this.frameWidth, this.frameHeight);
                    ++index;
                }
            }
        } catch (Exception sheetException) {
            // no sheet: load one image per frame, named <path>_NN
            try {
                for(frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer(filePath)).append('_');
                    // Zero-pads to two digits: frame 3 loads <path>_03 and frame 12 loads
                    // <path>_12.
                    if (frameIndex < 10) {
                        buffer.append('0');
                    }

                    buffer.append(frameIndex);
                    // Format 99 selects the Sprite constructor without a format argument.
                    if (format == 99) {
                        palettes[frameIndex] = new Sprite(buffer.toString());
                    } else {
                        palettes[frameIndex] = new Sprite(buffer.toString(), format);
                    }

                    new StringBuffer().append("stringbuffer=").append((Object) buffer).toString();
                }
            } catch (Exception spriteException) {
            }
        }

        // Each frame reads two bytes: the index of its source image and a second value passed on
        // to the Sprite constructor.
        for(frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
            rows = dataStream.read();
            y = dataStream.read();
            this.frames[frameIndex] = new Sprite(palettes[rows], y);
        }

        int align;
        // A positive align byte is applied to every frame together with the frame size.
        if ((align = dataStream.read()) > 0) {
            for(int i = 0; i < frameCount; ++i) {
                this.frames[i].align(align, this.frameWidth, this.frameHeight);
            }
        }

        int sequenceCount;
        if ((sequenceCount = dataStream.read()) > 0) {
            this.sequences = new byte[sequenceCount][];
            // Stored in units of 50, matching the 50 that update adds to timer on each tick.
            this.duration = dataStream.read() * 50;

            for(frameIndex = 0; frameIndex < sequenceCount; ++frameIndex) {
                rows = dataStream.read();
                this.sequences[frameIndex] = new byte[rows];

                for(y = 0; y < rows; ++y) {
                    this.sequences[frameIndex][y] = (byte)dataStream.read();
                }
            }
        }

        // Offsets end early on a -1 byte, which is also what read() returns at end of stream once
        // cast, so trailing offset pairs may be left out of the file.
        for(frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
            byte x = (byte)dataStream.read();
            byte offsetY = (byte)dataStream.read();
            if (x == -1 || offsetY == -1) {
                break;
            }

            this.frames[frameIndex].translate(x, offsetY);
        }

        dataStream.close();
        // Without sequences, playback defaults to frames 0..frameCount-1 in order.
        if (this.sequences != null) {
            this.sequence = this.sequences[0];
        } else {
            this.sequence = new byte[frameCount];

            for(byte i = 0; i < frameCount; ++i) {
                this.sequence[i] = i;
            }
        }

    }

    /**
     * Kinds 2, 3, 4 and 7 ignore frame and angle and draw through paint; the other kinds draw the
     * given frame offset by the position, and only while visible.
     */
    public final void paintFrame(Graphics graphics, int frame, int x, int y, int angle) {
        if (this.kind != 2 && this.kind != 4 && this.kind != 3 && this.kind != 7) {
            if (this.visible) {
                x += this.posX;
                y += this.posY;
                this.frames[frame].drawAnchored(graphics, x, y, angle);
            }
        } else {
            this.paint(graphics, x, y);
        }

    }

    public final void paintCurrent(Graphics graphics, int x, int y, int angle) {
        this.paintFrame(graphics, this.sequence[this.seqPos], x, y, angle);
    }

    /**
     * x and y are offsets added to posX and posY, except in kind 6, which draws at posX and posY
     * alone.
     */
    public void paint(Graphics graphics, int x, int y) {
        int width;
        switch (this.kind) {
            case 1:
            case 3:
            case 7:
                x += this.posX;
                y += this.posY;
                // Here width holds the inner color and fillColor the outer one; kinds 1 and 7
                // replace the pair that kind 3 uses.
                width = 16777215;
                int fillColor = 65535;
                if (this.kind == 1) {
                    width = 16776960;
                } else if (this.kind == 7) {
                    fillColor = 15608895;
                    width = 16689072;
                }

                // Clips to the frame box centred on the point, so the rings stay inside it.
                graphics.setClip(x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), this.frameWidth, this.frameHeight);
                int radius;
                // Kind 7 grows a filled disc with the phase in offsetX. The radius is half the
                // frame width divided by 3, 2 or 1, so a 30-wide frame gives 5, 7 and 15. The
                // inner disc has half that radius, and a phase outside 0..2 gives radius 0.
                if (this.kind == 7) {
                    radius = 0;
                    if (this.offsetX >= 0 && this.offsetX <= 2) {
                        radius = (this.frameWidth >> 1) / (3 - this.offsetX);
                    }

                    graphics.setColor(fillColor);
                    graphics.fillArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
                    graphics.setColor(width);
                    graphics.fillArc(x - (radius >> 1), y - (radius >> 1), radius, radius, 0, 360);
                } else if (this.offsetX == 0) {
                    graphics.setColor(fillColor);
                    graphics.fillArc(x - 5, y - 5, 10, 10, 0, 360);
                    graphics.setColor(width);
                    graphics.fillArc(x - 3, y - 3, 6, 6, 0, 360);
                } else if (this.offsetX == 1) {
                    graphics.setColor(fillColor);
                    graphics.fillArc(x - (this.frameWidth >> 1) + 2, y - (this.frameHeight >> 1) + 2, this.frameWidth - 4, this.frameHeight - 4, 0, 360);
                    graphics.setColor(width);
                    graphics.fillArc(x - (this.frameWidth >> 1) + 4, y - (this.frameHeight >> 1) + 4, this.frameWidth - 8, this.frameHeight - 8, 0, 360);
                } else if (this.offsetX == 2) {
                    graphics.setColor(fillColor);
                    graphics.drawArc(x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), this.frameWidth, this.frameHeight, 0, 360);
                    graphics.drawArc(x - (this.frameWidth >> 1) + 1, y - (this.frameHeight >> 1) + 1, this.frameWidth - 2, this.frameHeight - 2, 0, 360);
                }
                break;
            case 6:
                // Beam thickness is 9 when timer is 0, 12 at 50, 9 again at duration - 50, and 24
                // otherwise.
                width = 24;
                if (this.timer == 0) {
                    width = 9;
                }

                if (this.timer == 50) {
                    width = 12;
                }

                if (this.timer == this.duration - 50) {
                    width = 9;
                }

                int remaining = width;
                int half = width >> 1;
                // Draws three nested layers, each narrower by width / 3, so 24 gives layers 24, 16
                // and 8 wide. A positive offsetX draws vertical columns 122 pixels tall above
                // posY. Otherwise it draws a horizontal band from the left edge toward posX,
                // capped by a disc that ends at posX.
                if (this.offsetX > 0) {
                    graphics.setColor(16225309);

                    for(int i = 0; i < 3; ++i) {
                        if (i == 1) {
                            graphics.setColor(16634902);
                        } else if (i == 2) {
                            graphics.setColor(16775065);
                        }

                        graphics.fillRect(this.posX - half, this.posY - 122, remaining, 122);
                        remaining -= width / 3;
                        half = remaining >> 1;
                    }
                } else {
                    graphics.setColor(16555126);

                    for(int i = 0; i < 3; ++i) {
                        if (i == 1) {
                            graphics.setColor(16569718);
                        } else if (i == 2) {
                            graphics.setColor(16777215);
                        }

                        graphics.fillArc(this.posX - remaining, this.posY - half, remaining, remaining, 0, 360);
                        graphics.fillRect(0, this.posY - half, this.posX - half, remaining);
                        remaining -= width / 3;
                        half = remaining >> 1;
                    }
                }
                break;
            case 2:
            case 4:
                graphics.setColor(this.color);

                // The shift by 10 turns fixed-point positions into pixels; each live particle is a
                // 1- or 2-pixel square.
                for(width = 0; width < 20; ++width) {
                    if (this.particleAlive[width]) {
                        graphics.fillRect((this.particlePos[width][0] >> 10) + x + this.posX, (this.particlePos[width][1] >> 10) + y + this.posY, this.particleSize[width], this.particleSize[width]);
                    }
                }
                break;
            default:
                // A text sprite draws only its text. Otherwise the current frame is drawn, shifted
                // by a random offset while startDelay is above 0.
                if (this.visible) {
                    x += this.posX;
                    y += this.posY;
                    if (this.text != null) {
                        GameScreen.drawAnchoredText(graphics, this.text, x, y, this.textColor, 33);
                    } else {
                        if (this.startDelay > 0) {
                            x += GameScreen.randomInRange(-4, 5);
                            y += GameScreen.randomInRange(-1, 2);
                        }

                        // outerRadius holds the frame index at the current sequence position; the
                        // overlay is set to that position and drawn first, so it sits underneath.
                        byte outerRadius = this.sequence[this.seqPos];
                        if (this.overlay != null) {
                            this.overlay.setSequencePosition(outerRadius);
                            this.overlay.paint(graphics, x, y);
                        }

                        this.frames[outerRadius].draw(graphics, x, y);
                    }
                }
        }

    }

    /**
     * Clone, or blank instance, that update moves toward (x, y) until its box overlaps that point
     * within trackSpeed; removeOnEnd lets it deactivate when its repeats run out.
     */
    public static Sprite2 newTracker(Sprite2 sprite, int repeats, int duration, int x, int y) {
        Sprite2 newSprite = null;
        if (sprite != null) {
            newSprite = new Sprite2(sprite);
        } else {
            newSprite = new Sprite2(0, 0);
        }

        newSprite.tracking = true;
        newSprite.targetX = x;
        newSprite.targetY = y;
        newSprite.repeats = repeats;
        newSprite.duration = duration;
        newSprite.removeOnEnd = true;
        return newSprite;
    }

    /**
     * Without a template, types 2 and 4 get 20 live particles. Type 2 moves up to 4 pixels
     * sideways and 2 vertically per tick in either direction. Type 4 moves in whole-pixel steps
     * and gets its own color. gravity is stored in velocity, and the offsets become movement or
     * ring phase and step depending on type.
     */
    public static Sprite2 create(Sprite2 sprite, int offsetX, int offsetY, int gravity, int repeats, int duration, byte type) {
        Sprite2 newSprite = null;
        if (sprite != null) {
            newSprite = new Sprite2(sprite);
        } else {
            newSprite = new Sprite2(0, 0);
            if (type == 2 || type == 4) {
                if (type == 4) {
                    newSprite.color = 14417960;
                }

                newSprite.particlePos = new int[20][2];
                newSprite.particleVel = new short[20][2];
                newSprite.particleSize = new byte[20];
                newSprite.particleAlive = new boolean[20];

                for(int i = 0; i < 20; ++i) {
                    newSprite.particleAlive[i] = true;
                    if (type == 4) {
                        newSprite.particleVel[i][0] = (short)(GameScreen.nextRandom() % 4 << 10);
                        newSprite.particleVel[i][1] = (short)(GameScreen.nextRandom() % 4 << 10);
                    } else {
                        newSprite.particleVel[i][0] = (short)(Math.abs(GameScreen.nextRandom()) % 8192 - 4096);
                        newSprite.particleVel[i][1] = (short)(Math.abs(GameScreen.nextRandom()) % 4096 - 2048);
                    }

                    newSprite.particleSize[i] = (byte)(Math.abs(GameScreen.nextRandom()) % 2 + 1);
                }
            }
        }

        newSprite.kind = type;
        newSprite.repeats = repeats;
        newSprite.duration = duration;
        newSprite.offsetX = offsetX;
        newSprite.offsetY = offsetY;
        newSprite.velocity = gravity;
        newSprite.removeOnEnd = true;
        return newSprite;
    }

    /**
     * Does nothing while inactive. Otherwise it adds 50 to timer, counts startDelay down to -1,
     * moves a tracking sprite, then applies the rule for its kind.
     */
    public void update() {
        if (this.active) {
            this.timer += 50;
            if (this.startDelay >= 0) {
                --this.startDelay;
            }

            if (this.tracking) {
                // Arrival means the sprite box overlaps the target box; the offsets are zeroed so
                // the sprite stops moving.
                if (this.intersects(this.targetX, this.targetY, this.trackSpeed)) {
                    this.arrived = true;
                    this.tracking = false;
                    this.offsetX = this.offsetY = 0;
                } else {
                    // The step from the current top-left position is stored in the offsets, which
                    // the default kind applies as this tick's movement.
                    this.moveToward(this.targetX, this.targetY, this.posX, this.posY);
                    this.offsetX = this.stepX;
                    this.offsetY = this.stepY;
                }
            }

            switch (this.kind) {
                case 1:
                case 3:
                case 7:
                    if (this.repeats != 0) {
                        if (this.timer < this.duration) {
                            return;
                        }

                        // The ring phase moves by offsetY each time timer reaches duration.
                        // Reaching 3, or -1 while repeats is positive, undoes the step and uses up
                        // one repeat. With offsetY 1 the phase runs 0, 1, 2 and then stays at 2
                        // while repeats count down, and the sprite deactivates at 0 if removeOnEnd
                        // is set.
                        this.offsetX += this.offsetY;
                        if ((this.repeats <= 0 || this.offsetX != -1) && this.offsetX != 3) {
                            if (this.repeats == -1) {
                                this.active = true;
                            }
                        } else {
                            --this.repeats;
                            this.offsetX -= this.offsetY;
                            if (this.repeats == 0 && this.removeOnEnd) {
                                this.active = false;
                            }
                        }

                        this.timer = 0;
                    }
                    break;
                case 2:
                case 4:
                    this.updateParticles();
                    break;
                case 5:
                    // bounce until the vertical speed dies out, then expire after a delay
                    if (this.repeats == -1) {
                        this.setPosition(this.posX + this.offsetX, this.posY);
                        this.drift += this.velocity;
                        if (this.drift >= 0) {
                            this.drift = 0;
                            this.velocity = -this.velocity / 2;
                            if (this.velocity == 0) {
                                this.repeats = 1;
                                this.timer = 0;
                            }
                        } else {
                            ++this.velocity;
                        }
                    } else if (this.timer >= 400) {
                        this.active = false;
                    }
                    break;
                case 6:
                    // Toggles seqPos between 0 and 1 on each tick and ends once timer reaches
                    // duration.
                    this.seqPos = (this.seqPos + 1) % 2;
                    if (this.timer >= this.duration) {
                        this.active = false;
                    }
                    break;
                default:
                    // Default kind: moves by the offsets each tick, adds velocity to drift, and
                    // steps one frame whenever timer reaches duration.
                    this.setPosition(this.posX + this.offsetX, this.posY + this.offsetY);
                    this.drift += this.velocity;
                    if (this.repeats != 0) {
                        if (this.timer < this.duration) {
                            return;
                        }

                        this.advance();
                        // Only kind 0 counts loops, using one repeat on each return to frame 0.
                        // With repeats 2 and a 3-frame sequence, the second wrap parks on the last
                        // frame, marks it wrapped and deactivates it if removeOnEnd is set.
                        // Earlier wraps clear wrapped, so isWrapped reports only this end.
                        if (this.kind == 0 && this.seqPos == 0 && this.repeats > 0) {
                            --this.repeats;
                            this.wrapped = false;
                            if (this.repeats == 0) {
                                this.setSequencePosition(this.getSequenceLength() - 1);
                                this.wrapped = true;
                                if (this.removeOnEnd) {
                                    this.active = false;
                                }
                            }
                        } else if (this.repeats == -1 && !this.arrived) {
                            this.wrapped = false;
                            this.active = true;
                        }

                        this.timer = 0;
                    }
            }

        }
    }

    /**
     * Kind 2 dims color by 4 in both the red and green bytes and adds a quarter pixel per tick to
     * each vertical velocity. Kind 4 instead pulls each velocity a quarter pixel toward zero, so
     * its whole-pixel speeds stop exactly: 2048 reaches 0 after 8 ticks. Both kinds end once timer
     * reaches duration.
     */
    public final void updateParticles() {
        if (this.kind != 4) {
            this.color -= 263168;
        }

        for(int i = 0; i < 20; ++i) {
            if (this.particleAlive[i]) {
                if (this.kind == 4) {
                    this.particlePos[i][0] += this.particleVel[i][0];
                    this.particlePos[i][1] += this.particleVel[i][1];
                    if (this.particleVel[i][0] < 0) {
                        this.particleVel[i][0] += 256;
                    } else if (this.particleVel[i][0] > 0) {
                        this.particleVel[i][0] -= 256;
                    }

                    if (this.particleVel[i][1] < 0) {
                        this.particleVel[i][1] += 256;
                    } else if (this.particleVel[i][1] > 0) {
                        this.particleVel[i][1] -= 256;
                    }
                } else {
                    this.particlePos[i][0] += this.particleVel[i][0];
                    this.particlePos[i][1] += this.particleVel[i][1];
                    this.particleVel[i][1] += 256;
                }
            }
        }

        if (this.timer >= this.duration) {
            this.active = false;
        }

    }

    public final boolean isWrapped() {
        return this.wrapped;
    }

    /**
     * Inclusive overlap of the sprite box at (posX, posY), frameWidth by frameHeight, with a
     * threshold-sized box at (x, y); with threshold 0 the point must lie inside or on the sprite
     * box.
     */
    public final boolean intersects(int x, int y, int threshold) {
        return this.posX + this.frameWidth >= x && this.posX <= x + threshold && this.posY + this.frameHeight >= y && this.posY <= y + threshold;
    }

    /**
     * vel is given in tenths, so setSpeed(95) reproduces the default speed.
     */
    public final void setSpeed(int vel) {
        this.speed = FixedMath.toFixed(FixedMath.divide(vel, 10));
    }

    /**
     * Sets stepX and stepY to the direction from (cx, cy) to (tx, ty), normalised by its FixedMath
     * length, scaled by speed and converted back with fromFixed. When the points coincide they
     * stay at FixedMath.toFixed(0).
     */
    private void moveToward(int tx, int ty, int cx, int cy) {
        int ftx = FixedMath.toFixed(tx);
        int fty = FixedMath.toFixed(ty);
        int fcx = FixedMath.toFixed(cx);
        int fcy = FixedMath.toFixed(cy);
        this.stepX = FixedMath.toFixed(0);
        this.stepY = FixedMath.toFixed(0);
        if (fcx != ftx || fcy != fty) {
            this.stepX = ftx - fcx;
            this.stepY = fty - fcy;
            if (this.stepX != 0 || this.stepY != 0) {
                // normalize the direction, scale it by the speed and convert back
                int hyp = FixedMath.sqrt(FixedMath.multiply(this.stepX, this.stepX) + FixedMath.multiply(this.stepY, this.stepY));
                this.stepX = FixedMath.divide(this.stepX, hyp);
                this.stepY = FixedMath.divide(this.stepY, hyp);
                this.stepX = FixedMath.multiply(this.stepX, this.speed);
                this.stepY = FixedMath.multiply(this.stepY, this.speed);
                this.stepX = FixedMath.fromFixed(this.stepX);
                this.stepY = FixedMath.fromFixed(this.stepY);
                this.stepX = FixedMath.fromFixed(this.stepX);
                this.stepY = FixedMath.fromFixed(this.stepY);
            }

        }
    }
}
