import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainScreen extends GameCanvas implements Runnable {

	public static Image spriteSheet;
	public Sprite player = null;
	public Sprite ball = null;
	public int slamState;
	public short facing2;
	public short playerState;
	public short playerFrame;
	public short cameraX;
	public short phase;
	public short animTick;
	public short animDelay;
	public boolean bonusCollected = false;
	public int[] idleFrames = { 0, 1, 2, 3 };
	public int[] bulletFrames = { 8 };
	public int[] doorTiles = { 27 };
	public int[] deathFrames = { 26 };
	public int[] blinkFrames = { 17, 18, 19, 18 };
	public int[] digitFrames = { 14, 15 };
	public short[] leftFrames = { 5, 6, 20, 21 };
	public short[] minePosB = { 7, 8, 22, 23 };
	public short[] coinFrames = { 69, 70, 84, 85 };
	public short[] gemFrames = { 67, 68, 82, 83 };
	public byte[] facing = new byte[10];
	public Sprite[] itemSprites = new Sprite[10];
	public byte[] facingAlt = new byte[10];
	public Sprite[] bulletSprites = new Sprite[10];
	public byte coins2;
	public int cameraX2;
	public int cameraY2;
	public int viewportHeight = 320;
	public char fallCount;
	public int cursorX;
	public int cursorY;
	public int marginTop;
	public int marginBottom;
	public Vector effects = new Vector();
	public int tileX;
	public int tileRow;
	public int playerX;
	public int playerY;
	public int menuCursor = 0;
	public static boolean vibrateEnabled = true;
	public static Image[] images = new Image[24];
	public int mapWidth;
	public int mapHeight;
	public LayerManager layers;
	public short[][] hazardTiles;
	public short[][] mapLayerB;
	public short[][] tileFlags;
	public TiledLayer mapLayer;
	public int[][] actorTypes;
	public Sprite[] enemies;
	public short[] actorPhases;

	// Keeps the player inside the view margins, scrolling horizontally in steps of 5.
	private void updateCamera() {
		// A negative camera coordinate turns off tracking on that axis. The upper clamp runs last,
		// so a map smaller than the view can leave the camera negative.
		if (cameraY2 >= 0) {
			if ((player.getY() - marginTop) < cameraY2)
				cameraY2 = player.getY() - marginTop;
			if ((player.getY() + 37) > (cameraY2 + viewportHeight)
					- marginBottom)
				cameraY2 = player.getY() + 37 + marginBottom
						- viewportHeight;
			if (cameraY2 < 0)
				cameraY2 = 0;
			if ((cameraY2 + viewportHeight) > mapHeight * 16)
				cameraY2 = mapHeight * 16 - viewportHeight;
		}
		if (cameraX2 >= 0) {
			// When facing left, the camera slides 5 pixels per tick until the player's right edge
			// sits cursorY from the right of the 240-pixel view, which shows more space ahead. The
			// left margin cursorX still wins after that.
			if (facing2 == 1) {
				if ((player.getX() + 38) < (cameraX2 - 5 + 240 - cursorY))
					cameraX2 -= 5;
				else
					cameraX2 = ((player.getX() + 38) + cursorY) - 240;
				if ((player.getX() - cursorX) < cameraX2) {
					cameraX2 = player.getX() - cursorX;
				}
			} else if (facing2 == 2) {
				if (player.getX() > ((cameraX2 + 5) + cursorX)) {
					cameraX2 += 5;
				} else {
					cameraX2 = player.getX() - cursorX;
				}
				if ((player.getX() + 38) > ((cameraX2 + 240) - cursorY)) {
					cameraX2 = ((player.getX() + 38) + cursorY) - 240;
				}
			}
			if (cameraX2 < 0)
				cameraX2 = 0;
			if ((cameraX2 + 240) > (mapWidth * 16)) {
				cameraX2 = (mapWidth * 16) - 240;
			}
		}
	}

	/**
	 * Saves the current state in cameraX before falling; movePlayer later restores it with
	 * setState(cameraX). A true result from isBlockedAt means there is room below, so the fall
	 * starts.
	 */
	private void updateState() {
		int collidedIndex = findObjectAt(0, 0);
		boolean onGround = isBlockedAt(playerX, player.getY() + 37, 1);
		// When both the cell below and the current cell are taken, the player is still made to
		// fall rather than stay stuck inside a solid cell.
		if (!onGround && !isBlockedAt(playerX, playerY, 1))
			onGround = true;
		if (onGround && collidedIndex == -1) {
			// The fall-through is deliberate: states 3 and 4 become 1, then states 0 to 2 save the
			// state, switch to 6, reset fallCount, and run the same gravity step as state 6.
			switch (playerState) {
			case 4:
			case 3:
				playerState = 1;
			case 0:
			case 1:
			case 2:
				cameraX = playerState;
				setState(6);
				fallCount = 0;
			case 6:
				applyGravity(true);
				break;
			case 10:
				if (phase == 5)
					return;
				applyGravity(true);
				break;
			case 8:
			case 9:
				return;
			default:
				return;
			}
		} else if (onGround && collidedIndex != -1) {
			if (findObjectAt(0, -1) != -1) {
				switch (playerState) {
				case 4:
				case 3:
					playerState = 1;
				case 0:
				case 1:
				case 2:
					cameraX = playerState;
					setState(6);
					fallCount = 0;
				case 6:
					applyGravity(false);
					break;
				case 10:
					if (phase == 5)
						return;
					applyGravity(false);
					break;
				default:
					return;
				}
			} else
				switch (playerState) {
				case 6:
					setState(7);
					break;
				}
		} else if (!onGround && collidedIndex == -1) {
			switch (playerState) {
			case 6:
				setState(7);
				break;
			}
		}
	}

	private void applyGravity(boolean standing) {
		// The step grows by one pixel per tick up to 15, always under one 16-pixel tile, so a fall
		// cannot pass through a tile row. Example: fallCount 0 gives 4, and fallCount 11 gives 15.
		int dy = 4 + fallCount;
		int collidedIndex = findObjectAt(0, dy);
		boolean onGround = isBlockedAt(playerX, playerY + dy, 1);
		if (!onGround && !isBlockedAt(playerX, playerY, 1))
			onGround = true;
		if (onGround && collidedIndex == -1) {
			moveBy(0, dy);
			if (dy < 15)
				fallCount++;
		} else if (onGround && collidedIndex >= 0) {
			if (standing) {
				player.setPosition(player.getX(), enemies[collidedIndex]
						.getY()
						- 37);
				setState(7);
				updateShotOrigin();
			} else {
				moveBy(0, dy);
				if (dy < 15)
					fallCount++;
			}
		} else if (!onGround) {
			// Snaps the feet to the top of the row that was reached. Example: playerY + dy = 70
			// gives 64, so the sprite top is 64 - 37 = 27.
			player.setPosition(player.getX(), (playerY + dy) / 16 * 16 - 37);
			updateShotOrigin();
			setState(7);
		}
	}

	private void updateBall() {
		boolean cont = isBlockedAt(ball.getX() + 39, ball.getY() + 36 + 4
				+ fallCount, 1);
		if (cont) {
			ball.setPosition(ball.getX(), ball.getY() + 4 + fallCount);
			fallCount++;
		} else {
			ball.setPosition(ball.getX(), (ball.getY() + 36) / 16 * 16 + 16
					- 36);
		}
	}

	/**
	 * The player is two tiles tall, so a sideways move needs both the feet row and the row above
	 * to be clear. If they are not, dx drops to 0 and only the vertical part is tried.
	 */
	private void movePlayer(int dx, int dy, int mask1) {
		int items = 1;
		int mask2 = mask1;
		int collidedIndex = -1;
		if (dx != 0) {
			collidedIndex = findObjectAt(dx, dy);
			if (collidedIndex != -1
					&& findObjectAt(0, 0) == -1) {
				player.setPosition(player.getX() + dx, enemies[collidedIndex]
						.getY()
						- 37);
				updateShotOrigin();
				setState(cameraX);
				return;
			}
			if (isBlocked(playerX + dx, playerY + dy, items + mask2, true)
					&& isBlocked(playerX + dx, playerY - 16 + dy, mask2, true)) {
				moveBy(dx, dy);
			} else
				dx = 0;
		}
		if (dx == 0) {
			collidedIndex = findObjectAt(0, dy);
			if (collidedIndex != -1) {
				player.setPosition(player.getX(), enemies[collidedIndex]
						.getY()
						- 37);
				updateShotOrigin();
				setState(cameraX);
				return;
			} else {
				// A move inside the same tile row needs no collision test.
				if ((playerY / 16) == (playerY + dy) / 16) {
					moveBy(0, dy);
					return;
				}
				if (isBlocked(playerX, playerY + dy, items, true)) {
					moveBy(0, dy);
					return;
				}
				// Otherwise the feet snap to the bottom of the current row. Example: playerY 70
				// gives 80 - 37 = 43.
				player.setPosition(player.getX(), (playerY / 16)
						* 16 + 16
						- 37);
				updateShotOrigin();
				setState(cameraX);
			}
		}
	}

	private void moveIfClear(int dx, int dy, int blocked) {
		int blockedMask = blocked;
		if (dx != 0 && isBlockedAt(playerX + dx, dy + playerY, blockedMask)
				&& isBlockedAt(playerX + dx, dy + (playerY - 16), blockedMask + 2)) {
			moveBy(dx, dy);
		} else {
			if (isBlockedAt(playerX, (playerY - 16) + dy, 2)) {
				moveBy(0, dy);
			} else {
				setState(6);
				fallCount = 0;
			}
		}
	}

	private void checkLadder() {
		tileX = playerX / 16;
		// Samples one pixel below the feet, in the tile the player stands on.
		tileRow = (playerY + 1) / 16;
		if (tileX >= 0 && tileRow >= 0 && tileX < mapWidth
				&& tileRow < mapHeight) {
			// Tile 6 pushes 4 pixels in the direction given by its flag. States 0 to 2 need both
			// rows clear, while states 3 and 4 check the feet row only. Tiles 2 and 3 push only
			// when the flag is 1.
			switch (mapLayerB[tileX][tileRow]) {
			case 6:
				if (playerState == 1 || playerState == 2 || playerState == 0) {
					if (tileFlags[tileX][tileRow] == 0) {
						if (isBlockedAt(playerX - 4, playerY, 4)
								&& isBlockedAt(playerX - 4, playerY - 16, 4)) {
							moveBy(-4, 0);
						}
					} else {
						if (isBlockedAt(playerX + 4, playerY, 8)
								&& isBlockedAt(playerX + 4, playerY - 16, 8)) {
							moveBy(4, 0);
						}
					}
				} else if (playerState == 4 || playerState == 3) {
					if (tileFlags[tileX][tileRow] == 0) {
						if (isBlockedAt(playerX - 4, playerY, 4)) {
							moveBy(-4, 0);
						}
					} else {
						if (isBlockedAt(playerX + 4, playerY, 8)) {
							moveBy(4, 0);
						}
					}
				}
				break;
			case 2:
				if ((playerState == 4 || playerState == 3
						|| playerState == 1
						|| playerState == 2 || playerState == 0)
						&& tileFlags[tileX][tileRow] == 1) {
					moveBy(-4, 0);
				}
				break;
			case 3:
				if ((playerState == 4 || playerState == 3
						|| playerState == 1
						|| playerState == 2 || playerState == 0)
						&& tileFlags[tileX][tileRow] == 1) {
					moveBy(4, 0);
				}
				break;
			}
		}
	}

	// Places the player on the second spawn tile that carries the given id.
	private void findSpawn(int id) {
		int count = 0;
		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++) {
				if (mapLayerB[x][y] == 10) {
					if (hazardTiles[x][y] == id) {
						count++;
						if (count == 2) {
							// Centres the 38-wide sprite on the tile and puts the feet on its top
							// edge. Example: x = 5 gives 80 + 8 - 19 = 69.
							player.setPosition(x * 16 + 8 - 19, y * 16 - 37);
							updateShotOrigin();
							updateCamera();
							// The break leaves only the inner loop. Later matches take count past
							// 2, so the player is placed only once, and stays put if fewer than
							// two matches exist.
							break;
						}
					}
				}
			}
		}
	}

	private void updateEnemies() {
		// Both loops run backwards and check for null again, because explodeShot and a hit clear
		// slots during the pass.
		for (int i = itemSprites.length - 1; i >= 0; i--) {
			if (itemSprites[i] == null) {
				continue;
			}
			// Adding 2 samples the centre of the 4x4 shot frame.
			int x1 = itemSprites[i].getX() + 2;
			int y1 = itemSprites[i].getY() + 2;
			if (!isBlocked(x1, y1, 16, false)) {
				explodeShot(x1, y1, i);
				continue;
			}
			int tileValue0 = getTileValue(x1, y1, 0);
			int tileFlag = getTileValue(x1, y1, 1);
			int tileGroup = getTileValue(x1, y1, 2);
			switch (tileValue0) {
			case 13:
				animateTiles(tileFlag);
				replaceTiles(tileGroup);
				updateTiles(13, tileGroup);
				explodeShot(x1, y1, i);
				break;
			case 9:
				replaceTiles(tileGroup);
				// Clearing the tile stops the same coin from being counted twice.
				mapLayerB[x1 / 16][y1 / 16] = 0;
				coins2++;
				explodeShot(x1, y1, i);
				break;
			case 4:
				animateTiles(tileFlag);
				replaceTiles(tileGroup);
				updateTiles(4, tileGroup);
				explodeShot(x1, y1, i);
				break;
			}
			if (itemSprites[i] == null) {
				continue;
			}
			if (facing[i] == 1)
				itemSprites[i].setPosition(itemSprites[i].getX() - 9,
						itemSprites[i].getY());
			else
				itemSprites[i].setPosition(itemSprites[i].getX() + 9,
						itemSprites[i].getY());

			for (int e = 0; e < actorTypes.length; e++) {
				if (enemies[e] == null)
					continue;
				if (enemies[e] != player)
					enemies[e].setVisible(true);
				switch (actorTypes[e][0]) {
				// Type 7 falls into the damage check only while its phase is 1 or lower.
				case 7:
					if (actorPhases[actorTypes[e][1]] > 1)
						break;
				case 3:
				case 5:
					// The cheap bounding-box test runs before the pixel-level test.
					if (itemSprites[i].collidesWith(enemies[e], false)
							&& itemSprites[i].collidesWith(enemies[e], true)) {
						damageEnemy(e);
						layers.remove(itemSprites[i]);
						itemSprites[i] = null;
					}
					break;
				}
				if (itemSprites[i] == null)
					break;
			}
		}

		for (int i = bulletSprites.length - 1; i >= 0; i--) {
			if (bulletSprites[i] == null) {
				continue;
			}
			int x2 = bulletSprites[i].getX()
					+ bulletSprites[i].getWidth() / 2;
			int y2 = bulletSprites[i].getY()
					+ bulletSprites[i].getHeight() / 2;
			if (!isBlocked(x2, y2, 16, false)) {
				layers.remove(bulletSprites[i]);
				bulletSprites[i] = null;
				continue;
			}
			if (bulletSprites[i].collidesWith(player, false)
					&& bulletSprites[i].collidesWith(player, true)) {
				spawnEffect(playerX - 18, player.getY() + 18 - 17);
				layers.remove(bulletSprites[i]);
				bulletSprites[i] = null;
				damage(100);
				bonusCollected = true;
				if (vibrateEnabled)
					LMVirtDispl.getDisplay(GameMidlet.instance).vibrate(150);
				continue;
			}
			// Bullets move only for direction 1 or 2; any other value leaves them still.
			switch (facingAlt[i]) {
			case 2:
				bulletSprites[i].setPosition(bulletSprites[i].getX() + 9,
						bulletSprites[i].getY());
				break;
			case 1:
				bulletSprites[i].setPosition(bulletSprites[i].getX() - 9,
						bulletSprites[i].getY());
				break;
			}
		}
	}

	private void fireShot(int offsetY) {
		tileX = playerX / 16;
		tileRow = (player.getY() + player.getHeight() / 2) / 16;
		// Standing on a tile-13 switch triggers it instead of firing.
		if (mapLayerB[tileX][tileRow] == 13) {
			animateTiles(tileFlags[tileX][tileRow]);
			replaceTiles(hazardTiles[tileX][tileRow]);
			updateTiles(13, hazardTiles[tileX][tileRow]);
			return;
		}
		for (int i = itemSprites.length - 1; i >= 0; i--) {
			if (itemSprites[i] == null) {
				// The cost is charged before the spawn point is tested, so a blocked shot still
				// costs 2. If all ten slots are in use, nothing happens and nothing is charged.
				damage(2);
				int spawnY = player.getY() + offsetY + 2;
				if (facing2 == 1) {
					int spawnX = player.getX() - 2;
					if (!isBlocked(spawnX, spawnY, 16, false)) {
						spawnEffect(spawnX - 18, spawnY - 17);
						return;
					}
					itemSprites[i] = new Sprite(images[11], 4, 4);
					layers.insert(itemSprites[i], 1);
					itemSprites[i].setPosition(player.getX() - 4, player.getY()
							+ offsetY);
					facing[i] = 1;
				} else {
					int spawnX = player.getX() + 38 + 2;
					if (!isBlocked(spawnX, spawnY, 16, false)) {
						spawnEffect(spawnX - 18, spawnY - 17);
						return;
					}
					itemSprites[i] = new Sprite(images[11], 4, 4);
					layers.insert(itemSprites[i], 1);
					itemSprites[i].setPosition(player.getX() + 38,
							player.getY() + offsetY);
					facing[i] = 2;
				}
				break;
			}
		}
	}

	private void explodeShot(int x, int y, int index) {
		spawnEffect(x - 18, y - 17);
		layers.remove(itemSprites[index]);
		itemSprites[index] = null;
	}

	private void spawnEnemy(int x1, int y2, byte speed, int imageIndex,
			int frameWidth, int frameHeight) {
		// When all ten slots are full, the spawn is dropped. The speed value is stored as the
		// direction that updateEnemies reads.
		for (int i = bulletSprites.length - 1; i >= 0; i--) {
			if (bulletSprites[i] == null) {
				bulletSprites[i] = new Sprite(images[imageIndex], frameWidth,
						frameHeight);
				bulletSprites[i].setPosition(x1, y2);
				facingAlt[i] = speed;
				layers.insert(bulletSprites[i], 1);
				break;
			}
		}
	}

	// Shifts the sprite by its own size depending on the flags, then applies the matching transform.
	private static void alignSprite(Sprite s, int blockedFlags, int transform) {
		// Transforms other than 0, 1, 2, 5 and 6 leave the sprite unchanged.
		switch (transform) {
		case 0:
		case 2:
			if ((blockedFlags & 1) == 1)
				s.setPosition(s.getX() - s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 4)
				s.setPosition(s.getX(), s.getY() - s.getHeight());
			s.setTransform(Sprite.TRANS_NONE);
			break;
		case 1:
			if ((blockedFlags & 2) == 2)
				s.setPosition(s.getX() + s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 4)
				s.setPosition(s.getX(), s.getY() - s.getHeight());
			s.setTransform(Sprite.TRANS_MIRROR);
			break;
		case 5:
			if ((blockedFlags & 2) == 2)
				s.setPosition(s.getX() + s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 0)
				s.setPosition(s.getX(), s.getY() + s.getHeight());
			s.setTransform(Sprite.TRANS_ROT180);
			break;
		case 6:
			if ((blockedFlags & 1) == 1)
				s.setPosition(s.getX() - s.getWidth(), s.getY());
			if ((blockedFlags & 4) == 0)
				s.setPosition(s.getX(), s.getY() + s.getHeight());
			s.setTransform(Sprite.TRANS_MIRROR_ROT180);
			break;
		}
	}

	private void spawnEffect(int x, int y) {
		Sprite s = new Sprite(images[1], 36, 34);
		s.setPosition(x, y);
		effects.addElement(s);
		// Index 0 draws the effect above every other layer.
		layers.insert(s, 0);
	}

	private void updateEffects() {
		if (effects.size() == 0) {
			return;
		}
		Sprite sp = null;
		// Iterating backwards keeps removals from skipping elements. An effect rises 3 pixels per
		// tick and is removed once its animation wraps to frame 0.
		for (int i3 = effects.size() - 1; i3 >= 0; i3--) {
			sp = (Sprite) effects.elementAt(i3);
			sp.setPosition(sp.getX(), sp.getY() - 3);
			sp.nextFrame();
			if (sp.getFrame() == 0) {
				effects.removeElementAt(i3);
				layers.remove(sp);
			}
		}
	}

	private static void setTile(TiledLayer layer, int i, int j, int t) {
		layer.setCell(i, j, t);
	}

	private static int getTile(TiledLayer layer, int i, int j) {
		return layer.getCell(i, j);
	}

	// Toggles the tiles of the given switch group between their two frame sets.
	private void animateTiles(int direction) {
		for (int i = 0; i < mapWidth; i++) {
			for (int j = 0; j < mapHeight; j++) {
				// Each tile in the group must appear in one of the paired arrays; the swap keeps
				// its position k in the pair.
				if (mapLayerB[i][j] == 4 && tileFlags[i][j] == direction) {
					if (indexOfShort(getTile(mapLayer, i, j), leftFrames) != -1) {
						setTile(mapLayer, i, j, minePosB[indexOfShort(
								getTile(mapLayer, i, j), leftFrames)]);
					} else {
						setTile(mapLayer, i, j, leftFrames[indexOfShort(
								getTile(mapLayer, i, j), minePosB)]);
					}
				}
				if (mapLayerB[i][j] == 13 && tileFlags[i][j] == direction) {
					if (indexOfShort(getTile(mapLayer, i, j), coinFrames) != -1) {
						setTile(mapLayer, i, j, gemFrames[indexOfShort(
								getTile(mapLayer, i, j), coinFrames)]);
					} else {
						setTile(mapLayer, i, j, coinFrames[indexOfShort(
								getTile(mapLayer, i, j), gemFrames)]);
					}
				}
			}
		}
	}

}
