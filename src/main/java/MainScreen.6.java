import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * The bullets in bullets[] move with bulletDirs; explosionSprite moves with playerBulletDir using
 * the same speed table and landing rule.
 */
public final class MainScreen
	extends GameCanvas implements Runnable
{
	public static Image spriteSheet;
	public Sprite player = null;
	public Sprite extraSprite = null;
	public int phase;
	/** 1 - facing left, otherwise facing right */
	public short facing;
	public short playerState;
	public short cameraX;
	public short cameraY;
	public boolean bonusCollected = false;
	public int[] bulletFrames = {8};
	public int[] doorTiles = {27};
	public int[] deathFrames = {26};
	public int[] blinkFrames = {17,18,19,18};
	public boolean fireHeld;
	public boolean bombHeld;
	/** Per bullet: sign is the direction, magnitude is the index into bulletSpeeds, 0 - not flying */
	public byte[] bulletDirs = new byte[5];
	public Sprite[] bullets = new Sprite[5];
	public Sprite explosionSprite;
	public byte playerBulletDir;
	/**
	 * Flight starts at index 1 and stops when the index reaches 5, so a shot moves 5, 4, 3, then 2
	 * px, 14 px in all. Index 0 is never used.
	 */
	public int[] bulletSpeeds = {5, 5, 4, 3, 2};
	public byte bombCount;
	public byte hudPhase;
	public byte collectedCoins;
	public long startTime;
	public byte activeWeapon;
	public String[] highScoreNames;
	public int[][] highScores;
	public byte menuIndex;
	public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static int screenId;
	public int tileRow;
	public int playerX;
	public int playerY;
	public int introStep;
	public boolean inputEnabled = true;
	public String[] highScoreNames2;
	public static boolean vibrateEnabled = true;
	public String currentHint;
	public static Image[] images = new Image[24];
	public LayerManager layers;
	public int[][] actorTypes;
	public Sprite[] enemies;
	public short[] coinFlagA;
	public short[] enemyHealthType5;
	public short[] doorFlagA;
	public Player musicPlayer;
	public Player loadMusic;

	/**
	 * Needs hudPhase above zero. When it reaches zero, the weapon switches to 3 if bombs remain,
	 * otherwise to -1.
	 */
	private void spawnPlayerBullet()
	{
		explosionSprite = new Sprite(images[10], 12, 9);
		explosionSprite.setFrame(1);
		if(facing == 1)
		{
			// If the spot ahead is blocked, the shot appears at player.getX() + 13 instead of in
			// front of the player.
			if(canMoveTo(player.getX() + 19 - 14 - 6, playerY - 9 + 1, 4))
				explosionSprite.setPosition(player.getX() + 19 - 14 - 12, playerY - 9 + 1);
			else
				explosionSprite.setPosition(player.getX() + 19 - 6, playerY - 9 + 1);
			playerBulletDir = -1;
		}
		else
		{
			if(canMoveTo(player.getX() + 19 + 14 + 6, playerY - 9 + 1, 8))
				explosionSprite.setPosition(player.getX() + 19 + 14, playerY - 9 + 1);
			else
				explosionSprite.setPosition(player.getX() + 19 - 6, playerY - 9 + 1);
			playerBulletDir = 1;
		}
		layers.insert(explosionSprite, 1);
		hudPhase--;
		if(hudPhase == 0)
		{
			activeWeapon = (bombCount > 0) ? ((byte)3) : ((byte)0xff);

			updateHud();
		}
	}

	private void spawnBullets()
	{
		// Shots are only fired in player states 0 and 3.
		if(playerState != 0 && playerState != 3)
			return;

		// only one bullet is spawned, into the last free slot
		for(int i = bullets.length - 1; i >= 0; i--)
		{
			if(bullets[i] != null) continue;
			bullets[i] = new Sprite(images[10], 12, 9);
			bullets[i].setFrame(0);

			if(this.facing == 1)
			{
				if(canMoveTo(player.getX() + 19 - 14 - 6, (playerY - 9) + 1, 4))
					bullets[i].setPosition(player.getX() + 19 - 14 - 12, (playerY - 9) + 1);
				else
					bullets[i].setPosition(player.getX() + 19 - 6, (playerY - 9) + 1);
				bulletDirs[i] = -1;
			}
			else
			{
				if(canMoveTo(player.getX() + 19 + 14 + 6, (playerY - 9) + 1, 8))
					bullets[i].setPosition(player.getX() + 19 + 14, (playerY - 9) + 1);
				else
					bullets[i].setPosition(player.getX() + 19 - 6, (playerY - 9) + 1);
				bulletDirs[i] = 1;
			}

			layers.insert(bullets[i], 1);
			// When the last bomb is used, the weapon falls back to 2 while hudPhase still has
			// shots, otherwise to -1.
			bombCount--;

			if(bombCount == 0)
			{
				activeWeapon = (hudPhase > 0) ? ((byte)2) : ((byte)0xff);
				updateHud();
				return;
			}
			// Stops after filling one slot, so one call fires at most one shot.
			break;
		}
	}

	private void updateBullets()
	{
		for(int i = bullets.length - 1; i >= 0; i--)
		{
			if(bullets[i] == null)
				continue;
			if(bulletDirs[i] < 0)
			{
				if(!canMoveTo(bullets[i].getX() - 6 - bulletSpeeds[-bulletDirs[i]], bullets[i].getY() + 9 - 1, 4))
				{
					bulletDirs[i] = 0;
				}
				else
				{
					bullets[i].setPosition(bullets[i].getX() - bulletSpeeds[-bulletDirs[i]], bullets[i].getY());
					bulletDirs[i]--;

					if(-bulletDirs[i] == bulletSpeeds.length)
					{
						bulletDirs[i] = 0;
					}
				}

			}
			else if(bulletDirs[i] > 0)
			{
				if(canMoveTo(bullets[i].getX() + 6 + bulletSpeeds[bulletDirs[i]], bullets[i].getY() + 9 - 1, 8))
				{
					bullets[i].setPosition(bullets[i].getX() + bulletSpeeds[bulletDirs[i]], bullets[i].getY());
					bulletDirs[i]++;

					if(bulletDirs[i] == bulletSpeeds.length)
					{
						bulletDirs[i] = 0;
					}
				}
				else
				{
					bulletDirs[i] = 0;
				}
			}

			// falling
			if(canMoveTo(bullets[i].getX() + 6, bullets[i].getY() + 9, 1))
			{
				bullets[i].setPosition(bullets[i].getX(), bullets[i].getY() + 10);

				if(!canMoveTo(bullets[i].getX() + 6, bullets[i].getY() + 9, 1))
				{
					tileRow = (bullets[i].getY() + 9) / 16;
					bullets[i].setPosition(bullets[i].getX(), tileRow * 16 - 9);
				}
			}
			for(int j = enemies.length - 1; j >= 0; j--)
			{
				if(enemies[j] == null)
					continue;

				switch(actorTypes[j][0])
				{
					// Type 8 is hit only by a bullet that has stopped. The other types are hit in
					// flight as well.
					case 8:
						if(bulletDirs[i] != 0) break;
						// a resting bullet also hits this type
					case 3:
					case 5:
					case 7:
						// The cheap rectangle test runs first, and the pixel test only when the
						// rectangles overlap.
						if(enemies[j].collidesWith(bullets[i], false) && enemies[j].collidesWith(bullets[i], true))
						{
							damageEnemy(j);
							spawnEffect(bullets[i].getX() + 6 - 17 - 1, bullets[i].getY() + 4 - 17);

							layers.remove(bullets[i]);
							bullets[i] = null;
						}
						break;

					default:
						break;
				}

				// The bullet slot is now null, so scanning more enemies would dereference it.
				if(bullets[i] == null)
					break;
			}
		}
	}

	private void updatePlayerBullet()
	{
		if(explosionSprite == null)
			return;

		if(playerBulletDir < 0)
		{
			if(canMoveTo(explosionSprite.getX() - 6 - bulletSpeeds[-playerBulletDir], explosionSprite.getY() + 9 - 1, 4))
			{
				explosionSprite.setPosition(explosionSprite.getX() - bulletSpeeds[-playerBulletDir], explosionSprite.getY());
				playerBulletDir--;

				if(-playerBulletDir == bulletSpeeds.length)
				{
					playerBulletDir = 0;
				}
			}
			else
			{
				playerBulletDir = 0;
			}
		}
		else if(playerBulletDir > 0)
		{
			if(canMoveTo(explosionSprite.getX() + 6 + bulletSpeeds[playerBulletDir], explosionSprite.getY() + 9 - 1, 8))
			{
				explosionSprite.setPosition(explosionSprite.getX() + bulletSpeeds[playerBulletDir], explosionSprite.getY());
				playerBulletDir++;

				if(playerBulletDir == bulletSpeeds.length)
				{
					playerBulletDir = 0;
				}
			}
			else
			{
				playerBulletDir = 0;
			}
		}
		if(canMoveTo(explosionSprite.getX() + 6, explosionSprite.getY() + 9, 1))
		{
			explosionSprite.setPosition(explosionSprite.getX(), explosionSprite.getY() + 10);

			if(!canMoveTo(explosionSprite.getX() + 6, explosionSprite.getY() + 9, 1))
			{
				tileRow = (explosionSprite.getY() + 9) / 16;
				explosionSprite.setPosition(explosionSprite.getX(), tileRow * 16 - 9);
			}
		}
	}

	/**
	 * The counter at actorTypes[index][1] is lowered for each hit, and the enemy is removed once
	 * it reaches 0.
	 */
	private void damageEnemy(int index)
	{
		boolean destroy = false;
		int pointsAward = 0;

		switch(actorTypes[index][0])
		{
			case 3:
				pointsAward = 3;
				coinFlagA[actorTypes[index][1]]--;
				if(coinFlagA[actorTypes[index][1]] == 0)
					destroy = true;
				break;

			case 5:
				pointsAward = 3;
				enemyHealthType5[actorTypes[index][1]]--;
				if(enemyHealthType5[actorTypes[index][1]] == 0)
					destroy = true;
				break;

			case 7:
				pointsAward = 2;
				doorFlagA[actorTypes[index][1]]--;
				if(doorFlagA[actorTypes[index][1]] == 0)
					destroy = true;
				break;

			case 8:
				damage(100);
				bonusCollected = true;

				if(vibrateEnabled)
				{
					LMVirtDispl.getDisplay(GameMidlet.instance).vibrate(150);
				}
				break;

			default:
				break;
		}

		spawnEffect(enemies[index].getX() + enemies[index].getWidth() / 2 - 17 - 1, enemies[index].getY() +
						enemies[index].getHeight() / 2 - 17);

		if(pointsAward > 0)
		{
			// The width is measured with a trailing zero, so 3 points gives "30", to center the
			// text over the enemy.
			int playerCy = measureText(String.valueOf(pointsAward) + "0");
			updateScoreText(pointsAward, enemies[index].getX() + enemies[index].getWidth() / 2 - playerCy / 2,
									enemies[index].getY() - 9);
		}

		if(destroy)
		{
			layers.remove(enemies[index]);
			enemies[index] = null;
			collectedCoins++;
		}
	}

	/**
	 * Needs explosionSprite to be set. Unlike a bullet, this damages every overlapping enemy, not
	 * only the first.
	 */
	private void removePlayerBullet()
	{
		spawnEffect(explosionSprite.getX() + 6 - 17 - 1, explosionSprite.getY() + 4 - 17);

		for(int j = enemies.length - 1; j >= 0; j--)
		{
			if(enemies[j] == null)
				continue;

			switch(actorTypes[j][0])
			{
				case 3:
				case 5:
				case 7:
				case 8:
					if(enemies[j].collidesWith(explosionSprite, false) && enemies[j].collidesWith(explosionSprite, true))
					{
						damageEnemy(j);
					}
					break;

				default:
					break;
			}
		}
		layers.remove(explosionSprite);
		explosionSprite = null;
	}

	/**
	 * Screens 7, 10, 16 and 18 return early and skip the key reset.
	 */
	private void setScreen(int screenId)
	{
		this.screenId = screenId;
		switch(screenId)
		{
			case 4:
			case 5:
			case 11:
			case 13:
				break;

			case 7:
				playMusic(loadMusic);
				return;

			case 10:
				inputEnabled = false;
				return;

			case 12:
				playMusic(musicPlayer);
				break;

			case 16:
			{
				Vector names = new Vector();
				Vector pos = new Vector();
				wrapText(messages[50], 200, 280, 1, names, pos);

				highScoreNames = new String[names.size()];
				highScores = new int[names.size()][];
				buildLines(names, pos, highScoreNames, highScores);

				for(int i = 0; i < this.highScores.length; i++)
				{
					// Lines are shifted down by 15 + font height + 11 px.
					this.highScores[i][1] += (15 + menuFont.getHeight() + 11);
				}

				highScoreNames2 = new String[6];
				for(int i = 0; i < 6; i++)
				{
					// Makes six one-letter strings from currentHint, padded with spaces;
					// currentHint must not be null.
					highScoreNames2[i] = i < currentHint.length() ? currentHint.substring(i, i + 1) : " ";
				}
				return;
			}

			case 18:
				// now - startTime switches between a start timestamp and elapsed time, so a pause
				// and a resume need two calls.
				startTime = System.currentTimeMillis() - startTime;
				introStep = 0;
				return;

			default:
				return;
		}
		startTime = System.currentTimeMillis() - startTime;
		// GameCanvas.getKeyStates clears the latched key bits, so keys pressed before the switch
		// are not seen on the new screen.
		getKeyStates();
	}

	public final void keyPressed(int keyCode)
	{
		// Every press sets both flags again, so any other key clears them.
		fireHeld = (keyCode == KEY_NUM1);
		bombHeld = (keyCode == KEY_NUM3);
	}
}
