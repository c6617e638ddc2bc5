import java.util.Vector;

public final class BattleScreen extends Screen {
    ProgressForm    map = null;
    
    public long lastTick;
    public static final String[] CHEAT_CODES = {"1248124821", "18241824"};
    public OptionMenu        cursorSprite3;
    public OptionMenu        confirmPanel;
    public OptionMenu        bagPanel;
    public OptionMenu        equipLayer;
    public OptionMenu        bagTitleLayer;
    public OptionMenu        commanderPanel;
    public OptionMenu        cheatLabel;
    public OptionMenu        cheatToggle;
    public OptionMenu        textSprite;
    public OptionMenu  backButton;

    public Sprite  hudFontMedium;  
    public Sprite cursorSprite;  
    
    public Sprite[] digitSprites=new Sprite[9];
    public Sprite2  rangeSprite;
    public Sprite2  board;
    public Sprite2  actionSprite;
    public Sprite2  coinIcon;
    public Unit  activeUnit;
    public Unit  activePlayer;
    public Unit  movedUnit;
    public Unit  activeUnit2;
    public Unit  partnerSlot;
    public short lastKeyCode = -1;
    public int dropCount;
    public Unit partnerPlayer;
    public Unit actingUnit;
    public Unit vanishingUnit;
    public Sprite2 vanishEffect;
    public byte healStep;
    public short dropType;
    public short dropSubtype;
    public byte selectedGoodId = 99;
    public byte effectKind;
    public Unit attackTarget;
    public int targetX;
    public int targetY;
    public Vector units = new Vector<>();
    public Vector actorList;
    public Vector overlayQueue = new Vector<>();
    public int messageIndex;
    public Vector messageQueue = new Vector<>();
    public int messagePhase;
    public Vector effectList = new Vector<>();
    public Vector effectList2 = new Vector<>();
    public static Vector damageRecords = new Vector<>();
    public static byte globalFlag;
    public byte[][] cursorFrames = {{0, 1}, {2, 3}, {0, 1}, {2}};
    public long startNanos = 0L;
    public int startX;
    public int startY;
    public int shakeAmount;
    public int levelX;
    public int targetIndex;
    public Unit[] targets;
    public byte screenMode;
    public byte state;
    public byte prevState;
    public byte fightType = -1;
    public byte faction;
    public Unit[][] slotModels = new Unit[factionCount][127];
    public byte[] slotCount = new byte[factionCount];
    public byte level = 1;
    public short bonusLevel = 1;
    public byte bonusFlag;
    public byte lastCheatKey = -1;
    public long currentTime;
    public long fadeStart;
    public long timeC;
    public long fadeDuration;
    public boolean flagA;
    public int countA;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public int countB;
    public int countC;
    public boolean messageShowing;
    public boolean blinkOn;
    public boolean actionDone = true;
    public boolean cursorMoved;
    public boolean flagCleared;
    public boolean actionActive;
    public boolean useSkill = false;
    public Unit attacker;
    public Unit defender;
    public Unit hoverUnit;
    public Unit playerFour;
    public int barOffset;
    public boolean cursorDirty;
    public int cursorTileX;
    public int cursorTileY;
    public int selectTicks;
    public long cameraSettled;
    public byte[] bitPattern = {1, 0};
    public byte[][] bagData;
    private int stepDelay = 1000;
    public boolean counterFlag;
    public boolean dropReady;
    public int dropStep;
    public boolean dropActive;
    public int dropIndex;
    public boolean turnReady;
    public int dropOffset;
    public static boolean extendedMenu;
    public String[] menuLabelsA;
    public String[] menuLabelsB;
    public String[] menuLabels;
    public OptionMenu orderListWidget;
    public OptionMenu orderListParent;
    public static int maxFrameCount;
    public static int frameCount;



    public final void onTick() throws Exception {
    	currentTime += 50L;
    	if ((currentTime - timeC) >= 300L) {
    		blinkOn = !blinkOn;
    		timeC = currentTime;
    	}
    	updateTransition();
    	if (screenMode == 34) {
    		return;
    	}
    	if (screenMode == 12) {
    		update();
    		return;
    	}
    	if (screenMode == 8) {
    		updateScene();
    		return;
    	}
    	if (screenMode == 4) {
    		stepTitle();
    		return;
    	}
    	if (screenMode == 17) {
    		advanceProgress();
    		return;
    	}
    	updateGame();
    	if (lastCheatKey != -1) {
    		if (GameScreen.soundFlags[GameScreen.lastStringIndex]) {
    			createLabel(Screen.getStringFormatted(307 + lastCheatKey, true), (byte) -1, -1, true);
    			Object cheatMsg = null;
    		}
    		lastCheatKey = -1;
    	}
    	if (Screen.sharedUtil.scene != this) {
    		return;
    	}
    	if (messageShowing && ((currentTime - fadeStart) >= fadeDuration)) {
    		messageShowing = false;
    	}
    	if (dropReady) {
    		dropStep--;
    		if (dropStep <= 0) {
    			dropReady = false;
    		}
    	}
    	if (dropActive) {
    		dropIndex--;
    		if (dropIndex <= 0) {
    			dropActive = false;
    		}
    	}
    	if (flagA) {
    		countA++;
    		if (countA > 6) {
    			if (state == 10 || state == 14) {
    				countC = 1;
    			} else if (state == 11) {
    				initRound();
    			} else {
    				startFight(attacker, defender, false);
    				attackTarget = null;
    				clearTargets();
    			}
    			flagA = false;
    		}
    		return;
    	}
    	if (flagE) {
    		if (flagC) {
    			if (countB < 6) {
    				countB++;
    			}
    		} else if (flagD) {
    			countB++;
    			if (countB > 6) {
    				flagD = false;
    			}
    		}
    	}
    	if (actionActive && shakeAmount > 0) {
    		shakeAmount -= 4;
    		if (shakeAmount < 0) {
    			shakeAmount = 0;
    		}
    	}
    	if (actionDone && (currentTime - startNanos) >= 200L) {
    		actionSprite.advanceFrame();
    		startNanos = currentTime;
    	}
    	if (messageQueue.size() > 0) {
    		OptionMenu msg;
    		if ((msg = (OptionMenu) messageQueue.elementAt(0)) == null) {
    			messageQueue.removeElement(msg);
    			messagePhase = 0;
    		} else if (messagePhase == 0) {
    			if (msg.kind == 7 || msg.kind == 33) {
    				moveToTile(msg.unit.tileX, msg.unit.tileY);
    			} else {
    				moveToTile(msg.tileX, msg.tileY);
    			}
    			activePlayer = null;
    			messagePhase = 1;
    		} else {
    			boolean clear = false;
    			if (msg.kind == 7 || msg.kind == 33) {
    				if (isAtTile(msg.unit.tileX, msg.unit.tileY)) {
    					if (msg.kind == 7) {
    						Screen.sharedUtil.showOverlay(msg);
    					} else {
    						msg.unit.addStatus((byte) 1);
    					}
    					clear = true;
    				}
    			} else if (msg.kind == 32) {
    				if (isAtTile(msg.tileX, msg.tileY)) {
    					boolean settle = false;
    					if (messagePhase == 1) {
    						if (msg.group != null) {
    							for (int i = 0; i < msg.group.size(); i++) {
    								OptionMenu sub;
    								if ((sub = (OptionMenu) msg.group.elementAt(i)) != null) {
    									sub.unit.setGridPos(sub.fromX, sub.fromY);
    									sub.unit.moveToWithAlt(sub.moveX, sub.moveY, false, true);
    									if (sub.unit.pathEndX != sub.moveX || sub.unit.pathEndY != sub.moveY || getItemAt(sub.moveX, sub.moveY) == null) {
    										sub.unit.removeStatus((byte) 1);
    									}
    								}
    							}
    						} else {
    							msg.unit.setGridPos(msg.fromX, msg.fromY);
    							msg.unit.moveToWithAlt(msg.moveX, msg.moveY, false, true);
    							if (msg.unit.pathEndX != msg.moveX || msg.unit.pathEndY != msg.moveY || getItemAt(msg.moveX, msg.moveY) == null) {
    								msg.unit.removeStatus((byte) 1);
    							}
    						}
    						messagePhase = 2;
    					} else {
    						if (++messagePhase >= 15) {
    							clear = true;
    							if (msg.linkedEffects != null) {
    								for (int k = 0; k < msg.linkedEffects.length; k++) {
    									msg.linkedEffects[k].stop();
    								}
    							}
    						}
    					}
    				}
    			} else if (isAtTile(msg.tileX, msg.tileY)) {
    				clear = true;
    			}
    			if (clear) {
    				messageQueue.removeElement(msg);
    				messagePhase = 0;
    			}
    		}
    	} else if (state == 8) {
    		if (frameCount > maxFrameCount) {
    			maxFrameCount = frameCount;
    		}
    		frameCount = 0;
    		OptionMenu msg2 = null;
    		advanceTurn();
    		if (faction == 1) {
    			GameScreen.stopSound();
    			(msg2 = addLabelItem(null, Screen.getString(90), levelX, 1000)).borderColor = 0x9E2D44;
    			msg2.fillColor = 7476757;
    			GameScreen.playSound(3, 0);
    			Screen.sharedUtil.showOverlay(msg2);
    		} else if (faction == 0) {
    			GameScreen.stopSound();
    			msg2 = addLabelItem(Screen.getString(89), Screen.formatString(35, String.valueOf(level)), levelX,
    					1000);
    			GameScreen.playSound(pickSlot(), 0);
    			Screen.sharedUtil.showOverlay(msg2);
    		}
    		state = 0;
    		if (bitPattern[faction] == 1) {
    			onStop();
    		}
    	} else if (state == 10 || state == 14) {
    		if (countC == 0) {
    			flagA = true;
    			countA = 0;
    		} else if (countC == 1) {
    			int deadCommander = 0;
    			int lastBossTrigger = 0;
    			new StringBuffer().append("modelList.size==").append(units.size()).toString();
    			for (int i = units.size() - 1; i >= 0; i--) {
    				Unit unit;
    				if ((unit = (Unit) units.elementAt(i)).faction != 1) {
    					if (unit.typeId > 5 && unit.hasStatus((byte) 1)) {
    						unit.removeFromWorld();
    					} else {
    						Unit.resetStats(unit);
    					}
    				} else {
    					unit.removeFromWorld();
    				}
    			}
    			clearSlot(1);
    			for (int i = 0; i < slotModels[0].length; i++) {
    				if (slotModels[0][i] != null && slotModels[0][i].typeId > 40) {
    					slotModels[0][i] = null;
    				}
    			}
    			Unit.computeMaxStats();
    			if (fightType < 8) {
    				dropOffset = 0;
    			}
    			countC = 2;
    		} else if (countC == 2) {
    			if (state == 14) {
    				countC = 3;
    			} else {
    				state = 20;
    			}
    		} else if (countC == 3) {
    			if (state == 14) {
    				GameScreen.playSound(5, 0);
    			}
    			countC = 4;
    		} else {
    			if (++countC == 5) {
    				GameScreen.playSound(5, 0);
    			}
    			if (countC <= 14) {
    				Unit commander;
    				if ((commander = getActorAt((byte) (countC - 5))) != null) {
    					int stats = Unit.sumStats(commander);
    					OptionMenu commanderMsg = addLabelItem(commander.name,
    							new StringBuffer().append("\u0423\u0440 ").append(String.valueOf(commander.level + 1)).append("\n")
    							.append(Screen.getString(73)).append("  ").append(stats).toString(),
    							height, 2000);
    					commanderMsg.textColor = 0xFFFF00;
    					Screen.sharedUtil.showOverlay(commanderMsg);
    				}
    			} else if (countC == 15) {
    				int mp;
    				if ((mp = (9999 - bonusFlag * 153)) < 0) {
    					mp = 0;
    				}
    				String amountInfo = Screen.formatStrings(
    						118,
    						new String[] { String.valueOf(Unit.maxMoney), String.valueOf(mp),
    								String.valueOf(Unit.sumPartyStats()), String.valueOf(bonusLevel) });
    				OptionMenu commanderMsg = addStyledLabel((String) null, amountInfo, height, height, 3000, 12, 15);
    				Screen.sharedUtil.showOverlay(commanderMsg);
    			} else if (countC == 16) {
    				OptionMenu commanderMsg = addLabelItem(Screen.getString(74), statusLabel(), height,
    						3000);
    				commanderMsg.textColor = 0xFFFF00;
    				Screen.sharedUtil.showOverlay(commanderMsg);
    			} else if (countC == 17) {
    				OptionMenu commanderMsg = addLabelItem(null, Screen.getString(Screen.strings.length - 1), height,
    						3000);
    				Screen.sharedUtil.showOverlay(commanderMsg);
    			} else if (countC == 18) {
    				OptionMenu commanderMsg = addLabelItem(null, Screen.getString(119), height, 3000);
    				Screen.sharedUtil.showOverlay(commanderMsg);
    			} else if (countC == 19) {
    				initRound();
    			} else {
    				GameScreen.stopSound();
    				state = 10;
    				countC = 2;
    			}
    		}
    	} else if (state == 11) {
    		initRound();
    	} else if (state == 13) {
    		actionDone = false;
    		if (useSkill) {
    			defender = targets[globalFlag];
    		}
    		int[] popupInfo = (int[]) damageRecords.elementAt(0);
    		int toUse = 0;
    		hoverUnit = attacker;
    		playerFour = defender;
    		if (popupInfo[0] == 1) {
    			hoverUnit = defender;
    			playerFour = attacker;
    		}
    		hoverUnit.lastActionTime = currentTime;
    		playerFour.lastActionTime = currentTime;
    		int attackType = popupInfo[4];
    		if (selectTicks == 0) {
    			barOffset = popupInfo[3];
    			moveToTile(playerFour.tileX, playerFour.tileY);
    			activePlayer = null;
    			selectTicks++;
    		} else if (selectTicks == 1) {
    			if (isAtTile(playerFour.tileX, playerFour.tileY)) {
    				selectTicks++;
    				cameraSettled = currentTime;
    			}
    		} else if (selectTicks == 2) {
    			long time = 300L;
    			if (counterFlag) {
    				time = 1000L;
    			}
    			if ((currentTime - cameraSettled) >= time) {
    				counterFlag = false;
    				int hitOffsetY = 0;
    				if (!useSkill) {
    					hoverUnit.resetPose();
    					int offsetX = 0;
    					int offsetY = 0;
    					if (hoverUnit.tileY > playerFour.tileY) {
    						offsetY = -12;
    					} else if (hoverUnit.tileY < playerFour.tileY) {
    						offsetY = 12;
    					}
    					if (hoverUnit.tileX > playerFour.tileX) {
    						offsetX = -12;
    					} else if (hoverUnit.tileX < playerFour.tileX) {
    						offsetX = 12;
    					}
    					hoverUnit.setPosition(hoverUnit.pixelX + offsetX, hoverUnit.pixelY + offsetY);
    				}
    				new StringBuffer().append("selecetGoodId==").append(selectedGoodId).toString();
    				if (selectedGoodId == 12 || selectedGoodId == 13) {
    					barOffset = attackType;
    					playerFour.hp = (short) barOffset;
    				} else if (selectedGoodId == 15) {
    				} else {
    					addEffect(coinIcon, playerFour.pixelX + 12 - (coinIcon.width >> 1), playerFour.pixelY + 12
    							- (coinIcon.height >> 1), 0, 0, 1, 100);
    					playerFour.setFlash(3);
    					barOffset = attackType;
    				}
    				selectTicks++;
    				cameraSettled = currentTime;
    			}
    		} else if (selectTicks == 3) {
    			if ((currentTime - cameraSettled) >= 150L) {
    				hoverUnit.setGridPos((int) hoverUnit.tileX, (int) hoverUnit.tileY);
    				hoverUnit.resetPose();
    				selectTicks++;
    				if (barOffset <= 0) {
    					if (useSkill) {
    						if (playerFour.heldItem == 28) {
    							if (playerFour.faction == faction) {
    								playerFour.actionState = 2;
    							}
    							playerFour.hp = playerFour.maxHp;
    							playerFour.mp = playerFour.maxMp;
    							Unit.consumeItem(playerFour, (byte) 28, true);
    						} else {
    							if (playerFour.isCommander) {
    								lastKeyCode = (short) playerFour.typeId;
    							}
    							collectDrop(playerFour);
    							switch (fightType) {
    							case 5:
    								if (playerFour.typeId == 43) {
    									activePlayer = playerFour;
    									findBreak(Screen.getString(380), 43);
    									findBreak(Screen.getString(381), 2);
    									findBreak(Screen.getString(382), 43);
    								}
    								break;
    							case 6:
    								if (playerFour.typeId == 41) {
    									activePlayer = playerFour;
    									findBreak(Screen.getString(391), 41);
    									findBreak(Screen.getString(392), 0);
    									findBreak(Screen.getString(393), 41);
    								}
    								break;
    							case 2:
    								if (playerFour.typeId == 42) {
    									activePlayer = playerFour;
    									findBreak(Screen.getString(351), 42);
    								}
    								break;
    							}
    							for (int i = 0; i < units.size(); i++) {
    								Unit unit2;
    								if ((unit2 = (Unit) units.elementAt(i)).slotType >= 20 && unit2.slotType <= 29) {
    									if (unit2.commanderId != lastKeyCode || unit2.hasStatus((byte) 1)) {
    										new StringBuffer().append("fffffffdeadCommanderId22=").append(lastKeyCode)
    												.toString();
    									} else {
    										activeUnit2 = unit2;
    										new StringBuffer()
    												.append("mmmmmmdeadCommanderId22=")
    												.append(lastKeyCode).toString();
    										break;
    									}
    								}
    								if (i == units.size() - 1) {
    									new StringBuffer().append("dddddddddddeadCommanderId22=").append(lastKeyCode)
    											.toString();
    									if (activeUnit2 == partnerSlot) {
    										partnerSlot = null;
    									}
    									activeUnit2 = null;
    									lastKeyCode = -1;
    								}
    							}
    						}
    					} else {
    						selectTicks++;
    					}
    				}
    				cameraSettled = currentTime;
    			}
    		} else if (selectTicks == 4) {
    			if ((currentTime - cameraSettled) >= 550L) {
    				selectTicks++;
    			}
    		} else if (!dropActive) {
    			playerFour.setGridPos((int) playerFour.tileX, (int) playerFour.tileY);
    			damageRecords.removeElementAt(0);
    			selectTicks = 0;
    			globalFlag++;
    			if (damageRecords.size() <= 0) {
    				globalFlag = 0;
    				endRound();
    				actionDone = true;
    			}
    		}
    	} else if (activeUnit2 != null) {
    		moveToTile(activeUnit2.tileX, activeUnit2.tileY);
    		if (messageQueue.size() > 0) {
    			return;
    		}
    		if (activeUnit2.isCommander) {
    			lastKeyCode = (short) activeUnit2.typeId;
    		}
    		activePlayer = null;
    		activeUnit2.actionState = 0;
    		if (isAtTile(activeUnit2.tileX, activeUnit2.tileY)) {
    			if (dropCount == 0) {
    				switch (fightType) {
    				case 5:
    					if (activeUnit2.typeId == 43) {
    						activePlayer = activeUnit2;
    						findBreak(Screen.getString(380), 43);
    						findBreak(Screen.getString(381), 2);
    						findBreak(Screen.getString(382), 43);
    					}
    					break;
    				case 6:
    					if (activeUnit2.typeId == 41) {
    						activePlayer = activeUnit2;
    						findBreak(Screen.getString(391), 41);
    						findBreak(Screen.getString(392), 0);
    						findBreak(Screen.getString(393), 41);
    					}
    					break;
    				case 2:
    					if (activeUnit2.typeId == 42) {
    						activePlayer = activeUnit2;
    						findBreak(Screen.getString(351), 42);
    					}
    					break;
    				}
    				dropCount = 1;
    			} else if (dropCount == 1) {
    				collectDrop(activeUnit2);
    				dropCount = 2;
    			} else {
    				if (++dropCount >= 9) {
    					if (activeUnit2.commanderId == lastKeyCode && activeUnit2.heldItem != 28) {
    						new StringBuffer().append("modelList.size()=").append(units.size()).toString();
    						for (int i = 0; i < units.size(); i++) {
    							Unit unit3;
    							if ((unit3 = (Unit) units.elementAt(i)).slotType >= 20 && unit3.slotType <= 29) {
    								if (unit3.commanderId != lastKeyCode || unit3.hasStatus((byte) 1)) {
    									new StringBuffer().append("fffffffffffdeadCommanderId=").append(lastKeyCode)
    											.toString();
    									new StringBuffer().append("i=").append(i).toString();
    								} else {
    									activeUnit2 = unit3;
    									new StringBuffer().append("mmmmmmmmmdeadCommanderId=").append(lastKeyCode)
    											.toString();
    									break;
    								}
    							}
    							if (i == units.size() - 1) {
    								new StringBuffer().append("ddddddddddddddeadCommanderId=").append(lastKeyCode)
    										.toString();
    								if (activeUnit2 == partnerSlot) {
    									partnerSlot = null;
    								}
    								activeUnit2 = null;
    								lastKeyCode = -1;
    							}
    						}
    					} else {
    						new StringBuffer().append("deadCounter==").append(dropCount).toString();
    						if (activeUnit2.heldItem == 28) {
    							if (activeUnit2.faction == faction) {
    								activeUnit2.actionState = 2;
    							}
    							activeUnit2.hp = activeUnit2.maxHp;
    							activeUnit2.mp = activeUnit2.maxMp;
    							Unit.consumeItem(activeUnit2, (byte) 28, true);
    						}
    						if (activeUnit2 == partnerSlot) {
    							partnerSlot = null;
    						}
    						activeUnit2 = null;
    						lastKeyCode = -1;
    						new StringBuffer()
    								.append("ddddddddddddd--deadCommanderId=")
    								.append(lastKeyCode).toString();
    					}
    					dropCount = 0;
    				}
    			}
    		}
    	} else if (partnerSlot != null) {
    		activeUnit2 = partnerSlot;
    		moveToTile(activeUnit2.tileX, activeUnit2.tileY);
    	} else if (actingUnit != null) {
    		if (actingUnit != null && effectKind == 3 && isAtTile(actingUnit.tileX, actingUnit.tileY)) {
    			if (healStep == 0) {
    				addTypedEffect(null, actingUnit.pixelX + 12, actingUnit.pixelY + 12, 0, 1, 1, 100, (byte) 3);
    				healStep = 1;
    			} else if (healStep == 1) {
    				actingUnit.mp += 2;
    				if (actingUnit.mp >= dropSubtype) {
    					actingUnit.mp = dropSubtype;
    					healStep = 2;
    				}
    			} else if (++healStep >= 12) {
    				actingUnit = null;
    				healStep = 0;
    			}
    		}
    	} else if (partnerPlayer == null && vanishingUnit == null) {
    		if (overlayQueue.size() > 0) {
    			OptionMenu mslist = (OptionMenu) overlayQueue.elementAt(0);
    			if (messageIndex == 0) {
    				moveToTile(mslist.unit.tileX, mslist.unit.tileY);
    				activePlayer = null;
    				messageIndex = 1;
    			} else if (isAtTile(mslist.unit.tileX, mslist.unit.tileY)) {
    				Screen.sharedUtil.showOverlay(mslist);
    				overlayQueue.removeElement(mslist);
    				messageIndex = 0;
    				if (mslist.kind == 30 && faction == 0) {
    					setCheatFlag(0, 6);
    				}
    			}
    		} else if (!flagCleared) {
    			if (state == 2) {
    				if (activeUnit.actionState != 1 && turnReady) {
    					finishTurn(activeUnit);
    				}
    			} else if (bitPattern[faction] == 0) {
    				updateAction();
    			} else if (isActiveLayer()) {
    				if (state != 0 && Screen.sharedUtil.hasLeftCommand && Screen.sharedUtil.isHeld(1024)) {
    					Screen.sharedUtil.pressAction(16);
    					Screen.sharedUtil.releaseAction(1024);
    				}
    				if (state == 20 || state == 19) {
    				} else if (state == 22) {
    					if (Screen.sharedUtil.consumePressed(16)) {
    						startAttack(activeUnit, targets[targetIndex], false, true);
    						actionActive = false;
    						confirmPanel = null;
    						clearPanels();
    					}
    				} else if (state == 6 || state == 7 || state == 9) {
    					if (Screen.sharedUtil.consumePressed(4) || Screen.sharedUtil.consumePressed(1)) {
    						targetIndex--;
    						if (targetIndex < 0) {
    							targetIndex = targets.length - 1;
    						}
    						cursorMoved = true;
    					} else if (Screen.sharedUtil.consumePressed(8) || Screen.sharedUtil.consumePressed(2)) {
    						targetIndex++;
    						if (targetIndex >= targets.length) {
    							targetIndex = 0;
    						}
    						cursorMoved = true;
    					}
    					moveToTile(targets[targetIndex].tileX, targets[targetIndex].tileY);
    					if (cursorMoved) {
    						activePlayer = getItemAt(startX, startY);
    						cursorDirty = true;
    					}
    					if (Screen.sharedUtil.consumePressed(16)) {
    						if (state == 7 || state == 9) {
    							state = 0;
    							onStop();
    							actionSprite.setFrames(cursorFrames[0]);
    							confirmPanel = null;
    							clearPanels();
    						} else if (Unit.isWeapon(selectedGoodId) && useSkill) {
    							state = 22;
    							fillGrid(bagData, 0);
    							activeUnit.markReachable(bagData, targets[targetIndex].tileX, targets[targetIndex].tileY, 0,
    									Unit.getSkillDamage(selectedGoodId, true), Unit.mapIdToBase((int) selectedGoodId));
    						} else {
    							backButton = new OptionMenu((byte) 12, 15, 15);
    							backButton.bind(this);
    							Screen.sharedUtil.showOverlay(backButton);
    						}
    					}
    					cursorMoved = false;
    				} else {
    					// the cursor only takes a new step once it rests on a whole tile
    					if (actionSprite.x % 24 == 0 && actionSprite.y % 24 == 0) {
    						if (Screen.sharedUtil.consumePressed(4) || Screen.sharedUtil.isHeldLong(4)) {
    							if (startX > 0) {
    								startX--;
    							}
    							cursorMoved = true;
    						} else if (Screen.sharedUtil.consumePressed(8) || Screen.sharedUtil.isHeldLong(8)) {
    							if (startX < cursorTileY - 1) {
    								startX++;
    							}
    							cursorMoved = true;
    						}
    						if (Screen.sharedUtil.consumePressed(1) || Screen.sharedUtil.isHeldLong(1)) {
    							if (startY > 0) {
    								startY--;
    							}
    							cursorMoved = true;
    						} else if (Screen.sharedUtil.consumePressed(2) || Screen.sharedUtil.isHeldLong(2)) {
    							if (startY < cursorTileX - 1) {
    								startY++;
    							}
    							cursorMoved = true;
    						}
    						if (cursorMoved) {
    							if (state != 1) {
    								activePlayer = getItemAt(startX, startY);
    							}
    							cursorDirty = true;
    						}
    						cursorMoved = false;
    					}
    					if ((state == 0 || state == 1) && Screen.sharedUtil.consumePressed(524288)) {
    						Unit picked;
    						if ((picked = getItemAt(startX, startY)) != null) {
    							buildUnitInfoPanel(picked, this);
    						}
    						Screen.sharedUtil.releaseAction(524288);
    					}
    					if (state == 1) {
    						if (Screen.sharedUtil.consumePressed(16) && activeUnit != null) {
    							Unit occupant = getItemAt(startX, startY);
    							if (bitPattern[activeUnit.faction] != 1) {
    								Screen.sharedUtil.pressAction(2048);
    							} else {
    								if (bagData[startY][startX] > 0 && (occupant == null || occupant == activeUnit)) {
    									targetX = activeUnit.tileX;
    									targetY = activeUnit.tileY;
    									activeUnit.moveTo(startX, startY, true);
    									movedUnit = activeUnit;
    									actionDone = false;
    									actionActive = false;
    									actorList = null;
    									confirmPanel = null;
    									clearPanels();
    									state = 2;
    									onStop();
    								}
    							}
    							Screen.sharedUtil.releaseAction(16);
    						}
    					} else if (state == 0) {
    						if (Screen.sharedUtil.consumePressed(262144)) {
    							int startIndex = 0;
    							if (activePlayer != null && activePlayer.faction == 0) {
    								startIndex = activePlayer.slotIndex;
    							}
    							for (int i = 0; i < slotCount[faction]; i++) {
    								Unit candidate;
    								if ((candidate = slotModels[faction][(startIndex + 1) % slotCount[faction]]) != null
    										&& candidate.actionState == 0 && !candidate.hasStatus((byte) 1)) {
    									moveToTile(candidate.tileX, candidate.tileY);
    									snapCamera(candidate.pixelX + 12, candidate.pixelY + 12);
    									break;
    								}
    								startIndex++;
    							}
    						} else if (Screen.sharedUtil.consumePressed(16)) {
    							activeUnit = getItemAt(startX, startY);
    							if (activeUnit != null) {
    								if (activeUnit.actionState == 0) {
    									startTurn(activeUnit);
    								}
    								Screen.sharedUtil.clearKeys();
    							} else {
    								Screen.sharedUtil.clearKeys();
    								Screen.sharedUtil.pressAction(1024);
    							}
    						} else if (Screen.sharedUtil.hasLeftCommand && Screen.sharedUtil.consumePressed(1024)) {
    							activeUnit = null;
    							confirmPanel = buildChoiceMenu(this, extendedMenu
    									? menuLabelsA
    									: menuLabelsB, null);
    							Screen.sharedUtil.clearKeys();
    						} else if (Screen.sharedUtil.consumePressed(48)) {
    							activeUnit = null;
    							buildChoiceMenu(this, menuLabels, null);
    							Screen.sharedUtil.clearKeys();
    						}
    					}
    				}
    			}
    		}
    	} else if (partnerPlayer != null && effectKind == 3) {
    		if (isAtTile(partnerPlayer.tileX, partnerPlayer.tileY)) {
    			if (healStep == 0) {
    				addTypedEffect(null, partnerPlayer.pixelX + 12, partnerPlayer.pixelY + 12, 0, 1, 1, 100, (byte) 3);
    				healStep = 1;
    			} else if (healStep == 1) {
    				partnerPlayer.hp += 2;
    				if (partnerPlayer.hp >= dropType) {
    					partnerPlayer.hp = dropType;
    					healStep = 2;
    				}
    			} else if (++healStep >= 12) {
    				partnerPlayer = null;
    				healStep = 0;
    			}
    		}
    	} else if (vanishingUnit != null && effectKind == 1 && isAtTile(vanishingUnit.tileX, vanishingUnit.tileY)) {
    		if (healStep == 0) {
    			vanishEffect = addEffect(vanishEffect, vanishingUnit.pixelX, vanishingUnit.pixelY, 0, 0, 1, 100);
    			healStep = 1;
    		} else if (healStep == 1 && vanishEffect.finished) {
    			vanishingUnit.dismiss();
    			vanishingUnit = null;
    			healStep = 0;
    		}
    	}

    	int index = 0;
    	if (state != 20) {
    		for (int count = units.size(); index < count; index++) {
    			((Unit) units.elementAt(index)).update();
    		}
    	}
    	// slide the cursor half a tile per tick toward the selected tile
    	int targetPx = startX * 24;
    	int targetPy = startY * 24;
    	int camX = actionSprite.x;
    	int camY = actionSprite.y;
    	if (targetPx > camX) {
    		camX += 12;
    	} else if (targetPx < camX) {
    		camX -= 12;
    	}
    	if (targetPy > camY) {
    		camY += 12;
    	} else if (targetPy < camY) {
    		camY -= 12;
    	}
    	actionSprite.setPosition(camX, camY);
    	centerOnFocus();
    	if (Screen.sharedUtil.hasRightCommand && Screen.sharedUtil.isHeld(2048)) {
    		if (state == 1) {
    			state = 0;
    			fillGrid(bagData, 0);
    			actorList = null;
    			actionSprite.setFrames(cursorFrames[0]);
    			if (activeUnit.faction == 0) {
    				moveToTile(activeUnit.tileX, activeUnit.tileY);
    			} else {
    				activePlayer = null;
    			}
    			activeUnit = null;
    			actionActive = false;
    		} else if (state == 22) {
    			state = 6;
    			fillGrid(bagData, 0);
    			new StringBuffer().append("\u8303\u56f4\u9b54\u6cd5\u653b\u51fb\u4e2d\u8fd4\u56de///////isUseSkill=").append(useSkill).toString();
    			if (useSkill) {
    				if (selectedGoodId == 6 || selectedGoodId == 7 || selectedGoodId == 8) {
    					activeUnit.markReachable(bagData, activeUnit.tileX, activeUnit.tileY, 2,
    							Unit.getSkillDamage(selectedGoodId, false), Unit.mapIdToBase(-1));
    				} else {
    					activeUnit.markReachable(bagData, activeUnit.tileX, activeUnit.tileY, 1,
    							Unit.getSkillDamage(selectedGoodId, false), Unit.mapIdToBase(-1));
    				}
    			} else {
    				activeUnit.markReachable(bagData, activeUnit.tileX, activeUnit.tileY, -1, -1, Unit.mapIdToBase(-1));
    			}
    		} else if (state == 6 || state == 7 || state == 9) {
    			state = prevState;
    			fillGrid(bagData, 0);
    			actionSprite.setFrames(cursorFrames[0]);
    			moveToTile(activeUnit.tileX, activeUnit.tileY);
    			if (orderListWidget != null && orderListParent != null) {
    				Screen.sharedUtil.showOverlay(orderListWidget);
    			} else {
    				Screen.sharedUtil.showOverlay(confirmPanel);
    			}
    			actionActive = false;
    			useSkill = false;
    			selectedGoodId = 99;
    		}
    		Screen.sharedUtil.releaseAction(2048);
    		onStop();
    	}

    	int effectIndex = effectList.size() - 1;
    	while (effectIndex >= 0) {
    		Sprite2 effect;
    		effect = (Sprite2) effectList.elementAt(effectIndex);
    		effect.update();
    		if (!effect.active) {
    			effectList.removeElement(effect);
    		}
    		effectIndex--;
    	}

    	int pending = 0;
    	for (int count2 = effectList2.size(); pending < count2; pending++) {
    		effectList.addElement(effectList2.elementAt(pending));
    	}
    	effectList2.removeAllElements();

    	if (stepDelay <= 0) {
    		GameScreen.addMessage(GameScreen.credits);
    		stepDelay = 1000;
    	}
    	stepDelay--;
    }

}
