import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainScreen extends GameCanvas implements Runnable {

  public static Image spriteSheet;
  public Sprite player = null;
  public Sprite ball = null;
  public int tick;
  public short facing2;
  public short playerState;
  public short phase;
  public short cameraX;
  public short health;
  public boolean bonusCollected = false;
  public int[] idleFrames = {0, 1, 2, 3};
  public int[] bounceFrames = {1, 2, 3, 2, 1, 0};
  public int[] bulletFrames = {8};
  public int[] doorTiles = {27};
  public int[] blinkFrames = {17, 18, 19, 18};
  public int[] castFrames = {16};
  public int[] animOrder = {0, 0, 1, 1, 2, 2, 1, 1};
  public long blinkUntil;
  public boolean blinking;
  public int[] bobOffsets = {-8, -7, -7, -6, -6, -5, -5, -4, -3, 3, 4, 5, 5, 6, 6, 7, 7, 8};
  public Sprite[] enemySprites = new Sprite[4];
  public int[] offsetTable = {-7, -6, -5, -4, -3, 3, 4, 5, 6, 7};
  public boolean redrawPending = true;
  public int[] bulletSpeeds = {5, 5, 4, 3, 2};
  public int freezeTimer = 0;
  public byte levelIndex;
  public byte bombCount;
  public byte hudPhase;
  public byte fireCooldown;
  public byte jumpCooldown;
  public byte climbState;
  public byte coins2;
  public byte collectedItems;
  public byte deathTimer;
  public long startTime;
  public byte accuracyPercent;
  public byte bonusTimer;
  public byte keyTimer;
  public long elapsedTicks;
  public int kills;
  public String messageText;
  public int hiscore;
  public String floatingText;
  public int killCount;
  public int bonusCount;
  public int scoreTick;
  public short itemWidth;
  public byte activeWeapon;
  public boolean gameOverShown;
  public char fallCount;
  public static Random random = new Random();
  public int playerX;
  public int playerY;
  public long currentTime;
  public String[] highScoreNames2;
  public int menuCursor = 0;
  public static boolean vibrateEnabled = true;
  public String[] highScoreNameList = new String[12];
  public int[] highScoreList = new int[12];
  public String currentHint;
  public int mapWidth;
  public int mapHeight;
  public LayerManager layers;
  public short[][] hazardTiles;
  public short[][] mapLayerB;
  public short[][] tileFlags;
  public short[][] collisionFlags;
  public TiledLayer mapLayer;
  public TiledLayer decorLayer;
  public int[][] actorTypes;
  public Sprite[] enemies;
  public int[] actorLeftBounds;
  public int[] actorRightBounds;
  public short[] actorDirections;
  public short[] actorSteps;
  public int[] actorStartLeft;
  public int[] actorEndRight;
  public short[] actorFlags;
  public short[] actorStates;
  public int[] actorStartX;
  public int[] actorEndX;
  public short[] actorFacing;
  public short[] actorPhases;
  public short[] actorActive;
  public short[] actorEnabled;
  public int[] actorMinY;
  public int[] actorMaxY;
  public short[] actorAxes;

  private void updateActors() {
    for (int i = this.actorTypes.length - 1; i >= 0; i--) {
      if (this.enemies[i] == null) {
        continue;
      }
      int type = this.actorTypes[i][0];
      int subTick;
      int subFP;
      int shotX;
      switch(type) {
      case 3:
        // While freezeTimer is positive, types 3, 5 and 7 are skipped entirely, including their
        // collision.
        if (this.freezeTimer > 0) {
          continue;
        }
        // The low 4 bits of the step drive a hop. Step 0 checks the patrol bounds and starts a
        // hop. Steps 1..10 move by offsetTable[step-1]. Step 11 resets to 0 without moving.
        switch (this.actorSteps[this.actorTypes[i][1]] & 0xF) {
        case 0:
          this.enemies[i].setFrame(0);
          this.actorSteps[this.actorTypes[i][1]] = 1;
          if (this.actorDirections[this.actorTypes[i][1]] == 1) {
            // The bounds are tile indices, so they are multiplied by 16 to get pixels. Direction 1
            // walks left (-2 px), direction 2 walks right.
            if ((this.enemies[i].getX()) < (this.actorLeftBounds[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.enemies[i], 1, 2);
              this.actorDirections[this.actorTypes[i][1]] = 2;
            }
          } else {
            if ((this.enemies[i].getX() + 16) > (this.actorRightBounds[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.enemies[i], 2, 1);
              this.actorDirections[this.actorTypes[i][1]] = 1;
            }
          }
          break;
        default:
          this.enemies[i].setFrame(1);
          // The comparison is ">" and not ">=" because the table is read at step-1.
          if ((this.actorSteps[this.actorTypes[i][1]] > this.offsetTable.length)) {
            this.actorSteps[this.actorTypes[i][1]] = 0;
            break;
          }
          if ((this.offsetTable[this.actorSteps[this.actorTypes[i][1]] - 1] < 0)) {
            this.enemies[i].setFrame(1);
          } else {
            this.enemies[i].setFrame(2);
          }
          if ((this.actorDirections[this.actorTypes[i][1]] == 1)) {
            subTick = -2;
          } else {
            subTick = 2;
          }
          // offsetTable sums to 0 (-25 then +25), so a full hop lands on the starting Y while
          // moving 10*2 = 20 px sideways.
          this.enemies[i].setPosition((this.enemies[i].getX() + subTick), (this.enemies[i].getY() + this.offsetTable[this.actorSteps[this.actorTypes[i][1]] - 1]));
          this.actorSteps[this.actorTypes[i][1]] = (short) (this.actorSteps[this.actorTypes[i][1]] + 1);
        }
        // The cheap bounding-box test runs before the pixel test. A hit gives 1000 ms of blinking,
        // during which no actor deals damage again. No damage is dealt in playerState 14.
        if (this.blinking == false) {
            if (this.enemies[i].collidesWith(this.player, false)) {
                if (this.enemies[i].collidesWith(this.player, true)) {
                    if (this.playerState != 14) {
                        damage(250);
                        this.bonusCollected = true;
                        this.blinkUntil = this.currentTime + 1000L;
                        this.blinking = true;
                        spawnEffect(this.playerX - 18, this.player.getY() + 18 - 17);
                      
                        if (MainScreen.vibrateEnabled) {
                            LMVirtDispl.getDisplay(AppDelegate.instance).vibrate(150);
                        }
                    }
                }
            }
        }        
        break;
      case 5:
        if (this.freezeTimer > 0) {
          continue;
        }
        switch (this.actorStates[this.actorTypes[i][1]]) {
        case 0:
          subTick = 0;
          // Flag bit 2 (value 4) is carried through turns by adding subTick. Bit 0 set means
          // facing left. The whole flag is rewritten to 1, 2, 5 or 6 on each turn.
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x4) == 4) {
            subTick = 4;
          }
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x1) == 1) {
            if ((this.enemies[i].getX()) < (this.actorStartLeft[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.enemies[i], this.actorFlags[this.actorTypes[i][1]], 2 + subTick);
              this.actorFlags[this.actorTypes[i][1]] = (byte) (2 + subTick);
            } else {
              // The walker moves only on frames 0-2 when facing left and on frames above 2 when
              // facing right, so it advances on part of the cycle only.
              if (this.enemies[i].getFrame() < 3) {
                this.enemies[i].setPosition((this.enemies[i].getX() - 2), this.enemies[i].getY());
              }
              if (this.enemies[i].getFrame() == 5) {
                // On frame 5 there is about a 1 in 3 chance to stop. Clearing the frame sequence
                // lets frame 4 be shown before state 1 fires.
                if ((random.nextInt() % 3) == 0) {
                  this.enemies[i].setFrameSequence(null);
                  this.enemies[i].setFrame(4);
                  this.actorStates[this.actorTypes[i][1]] = 1;
                } else {
                  this.enemies[i].nextFrame();
                }
              } else {
                this.enemies[i].nextFrame();
              }
            }
          } else {
            // The right bound is an inclusive tile, so +1 then *16 gives its right pixel edge, and
            // 29 is the walker width compared against it.
            if ((this.enemies[i].getX() + 29) > ((this.actorEndRight[this.actorTypes[i][1]] + 1) * 16)) {
              alignSprite(this.enemies[i], this.actorFlags[this.actorTypes[i][1]], 1 + subTick);
              this.actorFlags[this.actorTypes[i][1]] = (byte) (1 + subTick);
            } else {
              if ((this.enemies[i].getFrame()) > 2) {
                this.enemies[i].setPosition((this.enemies[i].getX() + 2), this.enemies[i].getY());
              }
              if (this.enemies[i].getFrame() == 5) {
                if ((random.nextInt() % 3) == 0) {
                  this.enemies[i].setFrameSequence(null);
                  this.enemies[i].setFrame(4);
                  this.actorStates[this.actorTypes[i][1]] = 1;
                } else {
                  this.enemies[i].nextFrame();
                }
              } else {
                this.enemies[i].nextFrame();
              }
            }
          }
          break;
        case 1:
          subFP = this.enemies[i].getY();
          // With flag bit 2 set, the shot leaves 11 px lower. Facing right, it starts 4 px inside
          // the right edge.
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x4) == 4) {
            subFP = this.enemies[i].getY() + 15 - 4;
          }
          if ((this.actorFlags[this.actorTypes[i][1]] & 0x1) == 1) {
            shotX = this.enemies[i].getX();
            subTick = 1;
          } else {
            shotX = this.enemies[i].getX() + this.enemies[i].getWidth() - 4;
            subTick = 2;
          }
          spawnEnemy(shotX, subFP, (byte) subTick, 11, 4, 4);
          this.actorStates[this.actorTypes[i][1]] = 2;
          break;
        case 2:
          this.actorStates[this.actorTypes[i][1]] = 0;
          // This goes back to walking on bounceFrames. prevFrame steps back one frame.
          this.enemies[i].setFrameSequence(this.bounceFrames);
          this.enemies[i].prevFrame();
          break;
        }
        if (this.blinking == false) {
            if (this.enemies[i].collidesWith(this.player, false)) {
                if (this.enemies[i].collidesWith(this.player, true)) {
                    if (this.playerState != 14) {
                        damage(250);
                        this.bonusCollected = true;
                        this.blinkUntil = this.currentTime + 1000L;
                        this.blinking = true;
                        spawnEffect(this.playerX - 18, this.player.getY() + 18 - 17);
                      
                        if (MainScreen.vibrateEnabled) {
                            LMVirtDispl.getDisplay(AppDelegate.instance).vibrate(150);
                        }
                    }
                }
            }
        }
        break;
      case 7:
        if (this.freezeTimer > 0) {
          continue;
        }
        switch (this.actorPhases[this.actorTypes[i][1]]) {
        // There is no break here. Phase 3 sets phase 2 and then runs the phase 0 walk, and phase 2
        // only sets 3, so a walker in phases 2/3 moves every other tick.
        case 3:
          this.actorPhases[this.actorTypes[i][1]] = 2;
        case 0:
          if (this.actorFacing[this.actorTypes[i][1]] == 1) {
            if ((this.enemies[i].getX()) < (this.actorStartX[this.actorTypes[i][1]] * 16)) {
              alignSprite(this.enemies[i], 1, 2);
              this.actorFacing[this.actorTypes[i][1]] = 2;
            } else {
              this.enemies[i].setPosition((this.enemies[i].getX() - 5), this.enemies[i].getY());
              this.enemies[i].nextFrame();
            }
          } else {
            if ((this.enemies[i].getX() + 37) > ((this.actorEndX[this.actorTypes[i][1]] + 1) * 16)) {
              alignSprite(this.enemies[i], 2, 1);
              this.actorFacing[this.actorTypes[i][1]] = 1;
            } else {
              this.enemies[i].setPosition((this.enemies[i].getX() + 5), this.enemies[i].getY());
              this.enemies[i].nextFrame();
            }
          }
          // nextInt() % 13 can be negative, so the test passes about 1 time in 13. The walker
          // shoots only when the player is more than a body length ahead in the facing direction.
          if ((this.actorActive[this.actorTypes[i][1]] == 1) &&
              ((random.nextInt() % 13) == 0)) {
            if ((this.actorFacing[this.actorTypes[i][1]] == 1) &&
                ((this.player.getX() + 38) < this.enemies[i].getX())) {
              this.enemies[i].setFrameSequence(null);
              this.enemies[i].setFrame(4);
              this.actorPhases[this.actorTypes[i][1]] = 1;
            } else if ((this.actorFacing[this.actorTypes[i][1]] == 2) &&
                       ((this.player.getX()) > (this.enemies[i].getX() + 37))) {
              this.enemies[i].setFrameSequence(null);
              this.enemies[i].setFrame(4);
              this.actorPhases[this.actorTypes[i][1]] = 1;
            }
          }
          break;
        case 1:
          // The shooting animation plays until it wraps to frame 0. The shot then spawns 17 px to
          // the left or just past the 37 px width, and the walker goes back to idleFrames.
          this.enemies[i].nextFrame();
          if (this.enemies[i].getFrame() == 0) {
            if (this.actorFacing[this.actorTypes[i][1]] == 1) {
              subTick = this.enemies[i].getX() - 17;
            } else {
              subTick = this.enemies[i].getX() + 37;
            }
            spawnEnemy(subTick, this.enemies[i].getY() + 2,
                       (byte) this.actorFacing[this.actorTypes[i][1]], 19, 17, 9);
            
            this.actorPhases[this.actorTypes[i][1]] = 0;
            this.enemies[i].setFrameSequence(this.idleFrames);
          }
          break;
        case 2:
          this.actorPhases[this.actorTypes[i][1]] = 3;
          break;
        }
        /* collision check */
        if (this.blinking == false) {
            if (this.enemies[i].collidesWith(this.player, false)) {
                if (this.enemies[i].collidesWith(this.player, true)) {
                    if (this.playerState != 14) {
                        /* phase above 1: show message 48 once instead of dealing damage */
                        if (this.actorPhases[this.actorTypes[i][1]] > 1) {
                            if (this.gameOverShown == false) {
                                layoutText(messages[48]);
                                setScreen(11);
                                this.gameOverShown = true;
                            }
                        } else {
                          
                            damage(250);
                            this.bonusCollected = true;
                            this.blinkUntil = this.currentTime + 1000L;
                            this.blinking = true;
                            spawnEffect(this.playerX - 18, this.player.getY() + 18 - 17);
                          
                            if (MainScreen.vibrateEnabled) {
                                LMVirtDispl.getDisplay(AppDelegate.instance).vibrate(150);
                            }
                        }
                    }
                }
            }
        }        
        break;
      case 18:
      // Types 18 and 9 are moving platforms and do nothing unless actorEnabled is 1.
      case 9:
        if (this.actorEnabled[this.actorTypes[i][1]] != 1) {
          continue;
        }
        // Axis 0 moves right, 1 left, 2 down, 3 up, each by 4 px a tick. actorMaxY and actorMinY
        // serve as the far and near pixel limits for both the horizontal and the vertical axes.
        switch (this.actorAxes[this.actorTypes[i][1]]) {
        case 0:
          // The player rides the platform only when inside its span and with playerY exactly one
          // pixel above its top. The player is moved before the platform, so both shift by the
          // same 4 px.
          if (this.playerX >= this.enemies[i].getX() &&
              this.playerX <= this.enemies[i].getX() + this.enemies[i].getWidth() &&
              this.playerY == this.enemies[i].getY() - 1) {
            moveBy(4, 0);
          }

          this.enemies[i].setPosition(this.enemies[i].getX() + 4, this.enemies[i].getY());
          if ((this.enemies[i].getX() + this.enemies[i].getWidth()) >= this.actorMaxY[this.actorTypes[i][1]]) {
            this.actorAxes[this.actorTypes[i][1]] = 1;
          }
          break;
        case 1:
          if (this.playerX >= this.enemies[i].getX() &&
              this.playerX <= this.enemies[i].getX() + this.enemies[i].getWidth() &&
              this.playerY == this.enemies[i].getY() - 1) {
            moveBy(-4, 0);
          }

          this.enemies[i].setPosition(this.enemies[i].getX() - 4, this.enemies[i].getY());
          if ((this.enemies[i].getX() <= this.actorMinY[this.actorTypes[i][1]])) {
            this.actorAxes[this.actorTypes[i][1]] = 0;
          }
          break;
        case 2:
          if (this.playerX >= this.enemies[i].getX() &&
              this.playerX <= this.enemies[i].getX() + this.enemies[i].getWidth() &&
              this.playerY == this.enemies[i].getY() - 1) {

            // Moving down, the player is snapped only when blocked at their own position but free
            // 4 px below; otherwise the platform carries them down 4 px.
            if (isBlockedAt(this.playerX, this.playerY, 1)
                            && isBlockedAt(this.playerX, this.playerY + 4, 1) == false) {

              /* snap the player onto the tile row */
              this.player.setPosition(this.player.getX(), (this.playerY / 16 + 1) * 16 - 37);

              updateShotOrigin();
            } else {
              moveBy(0, 4);
            }
          }

          this.enemies[i].setPosition(this.enemies[i].getX(), this.enemies[i].getY() + 4);
          if ((this.enemies[i].getY() + this.enemies[i].getHeight()) >= this.actorMaxY[this.actorTypes[i][1]]) {
            this.actorAxes[this.actorTypes[i][1]] = 3;
          }
          break;
        case 3:
          if (this.playerX >= this.enemies[i].getX() &&
              this.playerX <= this.enemies[i].getX() + this.enemies[i].getWidth() &&
              this.playerY == this.enemies[i].getY() - 1) {
		
			// With no block 4 px above, the player is put in state 6 instead of being lifted;
			// otherwise the player is carried up with the platform.
			if (isBlockedAt(this.playerX, this.player.getY() - 4, 2) == false) {
              switch (this.playerState) {
              case 0:
              case 1:
              case 2:
                // cameraX here stores the state to return to; line 432 restores it. States 3 and 4
                // are first reduced to 1.
                this.cameraX = this.playerState;
                setState(6);
                this.fallCount = 0;
                break;
              case 3:
              case 4:
                this.playerState = 1;
                this.cameraX = this.playerState;
                setState(6);
                this.fallCount = 0;
              }
            } else {
              moveBy(0, -4);
            }
          } else {
            // A player 1 to 4 px above a rising platform is set onto it, and states 5 and 6 are
            // resolved at once.
            if (this.playerX >= this.enemies[i].getX() &&
                this.playerX <= this.enemies[i].getX() + this.enemies[i].getWidth() &&
                this.playerY < this.enemies[i].getY() - 1 &&
                this.playerY >= this.enemies[i].getY() - 4) {
              this.player.setPosition(this.player.getX(), this.enemies[i].getY() - 4 - 37);
              updateShotOrigin();
              
              switch (this.playerState) {
              case 5:
                setState(this.cameraX);
                break;
              case 6:
                setState(7);
                break;
              }
            }
          }

          this.enemies[i].setPosition(this.enemies[i].getX(), this.enemies[i].getY() - 4);
          if ((this.enemies[i].getY()) <= this.actorMinY[this.actorTypes[i][1]]) {
              this.actorAxes[this.actorTypes[i][1]] = 2;
          }
        }
        break;
      case 23:
        // A collected item is moved from the layers to a HUD slot, and its entry is nulled so
        // later passes skip it.
        if (this.enemies[i].collidesWith(this.player, false)) {
            if (this.enemies[i].collidesWith(this.player, true)) {
                this.layers.remove(this.enemies[i]);
                addHudSprite(this.enemies[i]);
                this.enemies[i] = null;
            }
        }
        break;
      case 20:
        this.enemies[i].nextFrame();
        if (this.enemies[i].collidesWith(this.player, false)) {
            if (this.enemies[i].collidesWith(this.player, true)) {
              this.layers.remove(this.enemies[i]);
              this.collectedItems++;
              // One point is added, and the floating text is centred on the item using itemWidth.
              updateScoreText(1,
                              this.enemies[i].getX() + 6 - this.itemWidth / 2,
                              this.enemies[i].getY() - 9);
              this.enemies[i] = null;
            }
        }
        break;
      case 22:
        if (this.enemies[i].collidesWith(this.player, false)) {
            if (this.enemies[i].collidesWith(this.player, true)) {
                this.layers.remove(this.enemies[i]);
                this.collectedItems++;
              
                // The frame picks the pickup. Frame 0 heals 150, capped at 1000. Frame 1 freezes
                // enemies for 300. Frames 2 and 3 add stock and select weapon 2 or 3 when
                // activeWeapon is -1.
                switch (this.enemies[i].getFrame()) {
                case 0:
                    this.health = (short) (this.health + 150);
                    if (this.health > 1000) {
                        this.health = 1000;
                    }
                    break;
                case 1:
                    this.freezeTimer = 300;
                    break;
                case 2:
                    this.hudPhase++;
                    if (this.activeWeapon == -1) {
                        this.activeWeapon = 2;
                        positionStatusSprites();
                    }
                    break;
                case 3:
                    this.bombCount++;
                    if (this.activeWeapon == -1) {
                        this.activeWeapon = 3;
                        positionStatusSprites();
                    }
                    break;
                }
                this.enemies[i] = null;
            }
        }
        break;
      }

    }
  }

  /**
   * Slots fill from x=220 leftwards in 9 px steps. When all 4 are taken, the sprite is not kept.
   */
  private void addHudSprite(Sprite sprite) {
    for (int i = 0; i < this.enemySprites.length; i++) {
      if (this.enemySprites[i] == null) {
        this.enemySprites[i] = sprite;
        this.enemySprites[i].setPosition(220 - i * 9, 3);
        return;
      }
    }
  }

  private void resetPlayer() {
    alignSprite(this.player, this.facing2, 2);
    this.facing2 = 2;
    // The player starts off the left edge at x=-38 and walks in.
    this.player.setPosition(-18 - 20, 300 - 16 - 6);
    setState(2);
    this.phase = 1;
    this.accuracyPercent = 0;
    this.bonusTimer = 0;
    this.keyTimer = 0;
    this.elapsedTicks = 0;
    // startTime is divided by 1000 before phase 3 counts elapsedTicks up to it in steps of 10.
    this.startTime /= 1000L;
	// Each of these three lines turns a count into a whole percentage of its total in 8-bit fixed
	// point: (a<<16)/(b<<8) is a*256/b, and the later *100, <<8, >>16 gives about a*100/b. For
	// a=3, b=4: 196608/1024=192, then 192*100*256>>16 = 75. A result of at most 100 fits the byte.
	coins2 = (byte) ((((coins2 << 8 << 8) / (fireCooldown << 8)) * 100 << 8) >> 8 >> 8);
    collectedItems = (byte) ((((collectedItems << 8 << 8) / (jumpCooldown << 8)) * 100 << 8) >> 8 >> 8);
    deathTimer = (byte) ((((deathTimer << 8 << 8) / (climbState << 8)) * 100 << 8) >> 8 >> 8);

    this.redrawPending = true;
  }

    /**
     * Phases 3 to 6 count a shown value up by 10 a tick to its target, then clamp it, advance the
     * phase and request a redraw. The byte counters stay under 127 because their targets are at
     * most 100. Phase 7 only waits.
     */
    private void updateStage() {
        int coins = 10;
        switch (this.phase) {
          case 0:
            break;
          case 1:
            this.player.nextFrame();
            this.player.setPosition(this.player.getX() + 8, this.player.getY());
            // The player walks 8 px a tick until its right edge passes x=120.
            if ((this.player.getX() + 16 + 3) > 120) {
                this.phase++;
                setState(0);
            }
            break;
          case 2:
            this.phase++;
            break;
          case 3: {
              this.elapsedTicks += coins;
              if (this.elapsedTicks > this.startTime) {
                  this.elapsedTicks = this.startTime;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 4: {
              this.keyTimer += coins;
              if (this.keyTimer > this.deathTimer) {
                  this.keyTimer = this.deathTimer;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 5: {
              this.accuracyPercent += coins;
              if (this.accuracyPercent > this.coins2) {
                  this.accuracyPercent = this.coins2;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 6: {
              this.bonusTimer += coins;
              if (this.bonusTimer > this.collectedItems) {
                  this.bonusTimer = this.collectedItems;
                  this.phase++;
                  this.redrawPending = true;
              }
          }
            break;
          case 7:
            break;
          case 8:
            this.player.nextFrame();
            this.player.setPosition(this.player.getX() + 8, this.player.getY());
            // Past x=240 the player has left the screen. Level 20 or later ends the run; otherwise
            // screen 7 follows.
            if (this.player.getX() > 240) {
                if (this.levelIndex >= 20) {
                  updateResultState();
                } else {
                  setScreen(7);
                }
            }
            break;
        }
    }

    /**
     * Map arrays are indexed [col][row]. Every cell whose hazard value equals tile loses its decor
     * tile. Cells with value 14 also get collision restored from tileFlags, and 14 or 9 clears the
     * map tile.
     */
    private void replaceTiles(int tile) {
        for (int col = 0; col < this.mapWidth; col++) {
            for (int row = 0; row < this.mapHeight; row++) {
                if (this.hazardTiles[col][row] == tile) {
                    if (this.mapLayerB[col][row] == 14) {
                        this.collisionFlags[col][row] = this.tileFlags[col][row];
                        setTile(this.mapLayer, col, row, 0);
                    } else if (this.mapLayerB[col][row] == 9) {
                        setTile(this.mapLayer, col, row, 0);
                    }

                    setTile(this.decorLayer, col, row, 0);
                }
            }
        }
    }

    /**
     * kills is kept in tens, and a "0" is appended when shown: kills 37 shows "00370", and the
     * floating text for +1 reads "10". Callers pass a position as the last two arguments.
     */
    private void updateScoreText(int scoreDelta, int killcount, int bonuscount) {
        this.kills += scoreDelta;
        if (scoreDelta > 0) {
            this.floatingText = new StringBuffer().append(String.valueOf(scoreDelta)).append("0").toString();
            this.scoreTick = 0;
        }

        if (this.kills > 999) {
            this.messageText = new StringBuffer().append("").append(String.valueOf(this.kills)).toString();
        } else if (this.kills > 99) {
            this.messageText = new StringBuffer().append("0").append(String.valueOf(this.kills)).toString();
        } else if (this.kills > 9) {
            this.messageText = new StringBuffer().append("00").append(String.valueOf(this.kills)).toString();
        } else if (this.kills >= 0) {
            this.messageText = new StringBuffer().append("000").append(String.valueOf(this.kills)).toString();
        }

        this.messageText = new StringBuffer().append(this.messageText).append("0").toString();
        // hiscore is the x that right-aligns the score 3 px inside the 240 px width.
        this.hiscore = 240 - measureText(this.messageText.toString()) - 3;
      
        this.killCount = killcount;
        this.bonusCount = bonuscount;
    }
  
    private void insertHighScore() {
        // Scores are stored at their shown value.
        this.kills *= 10;
        for (int i = 0; i < 12; i++) {
            // A score goes before the first strictly lower entry, so ties keep the older one
            // first. The 12th entry is dropped. A score that beats none is not inserted, but the
            // list is still saved.
            if (this.kills > this.highScoreList[i]) {
                for (int j = 11; j > i; j--) {
                    this.highScoreList[j] = this.highScoreList[j - 1];
                    this.highScoreNameList[j] = this.highScoreNameList[j - 1];
                }
              
                this.highScoreList[i] = this.kills;
                this.highScoreNameList[i] = this.currentHint;
                break;
            }
        }

        saveScores();
        this.highScoreNames2 = null;
    }
}
