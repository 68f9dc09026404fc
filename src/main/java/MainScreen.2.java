import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainScreen extends GameCanvas implements Runnable {
   public static Image image;
   public Sprite player = null;
   public Sprite ball = null;
   public int tick;
   public short facing2;
   public short playerState;
   // state to return to once a jump or a fall ends
   public short cameraX;
   // state to return to once a shot ends
   public short cameraY;
   public short ammo;
   public short lastState;
   public boolean enabled = false;

   // frame sequences of the player, one per state
   public int[] animFrames = {0, 1};
   public int[] smallRunIds = {7, 2, 3, 4, 5, 6};
   public int[] runFrames = {13, 8, 9, 10, 11, 12};
   public int[] fallFrames = {20};
   public int[] attackFrames = {22, 23, 24, 23};
   public int[] bulletFrames = {8};
   public int[] doorTiles = {27};
   public int[] deathFrames = {26};
   public int[] blinkFrames = {17, 18, 19, 18};
   public int[] digitFrames = {14, 15};
   public int[] iconIds = {25};
   public int[] effectIds = {21};
   public int[] castFrames = {16};

   public long blinkUntil;
   public boolean blinking;
   // vertical steps of a jump
   public int[] bobOffsets = {-8, -7, -7, -6, -6, -5, -5, -4, -3, 3, 4, 5, 5, 6, 6, 7, 7, 8};
   public short[][] animTiles;
   public Sprite[] enemySprites = new Sprite[4];
   public byte dialogType;
   public boolean coinCollected = false;
   public int[] bulletSpeeds = {5, 5, 4, 3, 2};
   public int freezeTimer = 0;
   public int bonusCount;
   public int scoreTick;
   public boolean charging = false;
   public int cameraX2;
   public int cameraY2;
   public long elapsedMs;
   public static int screenId;
   public int tileX;
   public int tileRow;
   public int playerX;
   public int playerY;
   public int introStep;
   public long currentTime;
   public static boolean effectsOn = true;
   public int counter;
   public LayerManager layers;
   public short[][] hazardTiles;
   public short[][] mapLayerB;
   public short[][] tileFlags;
   public short[][] collisionFlags;
   public TiledLayer mapLayer;
   public Sprite[] enemies;
   public int stepCount = 0;
   public int[] animatedTileIds;
   public int[] animFrameIndex;

   private void updatePlayer(boolean leftPressed, boolean rightPressed, boolean upPressed, boolean downPressed, boolean firePressed) {
      // freezeTimer counts down to 0 and stays there.
      if (this.freezeTimer > 0) {
         --this.freezeTimer;
      }

      // A shot state (10, 11 or 12) lasts a single update. At the start of the next one, the state
      // saved in cameraY is restored before any handler runs, so the charge and movement code act
      // on the state the shot interrupted.
      if (this.playerState == 10 || this.playerState == 11 || this.playerState == 12) {
         this.setState(this.cameraY);
         this.cameraY = 0;
      }

      this.updateShotOrigin();
      this.updateEffects();
      this.updateCharge();
      this.updateEnemies();
      this.updateSpecialState();
      this.checkLadder();
      this.updateBullets();
      this.updatePlayerBullet();
      this.checkTileCollision(false);
      this.checkTile();
      // On screen 12 the level is torn down and no input is handled for this update.
      if (screenId == 12) {
         this.clearLevel();
         this.clearSprites();
         this.saveSettings();
      } else {
         this.updateActors();
         if (downPressed && !upPressed) {
            this.updateAirState(firePressed);
         } else if (upPressed && !downPressed) {
            this.updateGroundState(leftPressed, rightPressed, firePressed);
         }

         if (leftPressed && !rightPressed) {
            this.moveLeft(upPressed, firePressed);
         } else if (rightPressed && !leftPressed) {
            this.moveRight(upPressed, firePressed);
         }

         // No direction at all, or up and down together, counts as no input.
         if (!leftPressed && !rightPressed && !downPressed && !upPressed || downPressed && upPressed) {
            this.updateStopState(firePressed);
         }

         // Left and right together cancel out: walking or running drops to 0, and 4 drops to 3.
         if (leftPressed && rightPressed) {
            if (this.playerState != 1 && this.playerState != 2) {
               if (this.playerState == 4) {
                  this.setState(3);
               }
            } else {
               this.setState(0);
            }

            this.updateStopState(firePressed);
         }

         // Each update shows the next frame of every animated tile and wraps around: a 3-entry
         // sequence shows indices 0, 1, 2, 0. animatedTileIds, animTiles and animFrameIndex must
         // have the same length.
         for(int tileIndex = this.animatedTileIds.length - 1; tileIndex >= 0; --tileIndex) {
            this.mapLayer.setAnimatedTile(this.animatedTileIds[tileIndex], this.animTiles[tileIndex][this.animFrameIndex[tileIndex]]);
            ++this.animFrameIndex[tileIndex];
            if (this.animFrameIndex[tileIndex] == this.animTiles[tileIndex].length) {
               this.animFrameIndex[tileIndex] = 0;
            }
         }

         this.updateState();
         this.updateCamera();
         int index = 0;

         while(true) {
            if (index >= this.enemies.length) {
               // A score tick that has started runs for four updates and takes 2 from bonusCount
               // each time, 8 in all, then rests at -1. Starting from 0 it counts 1, 2, 3, 4.
               if (this.scoreTick >= 0) {
                  this.bonusCount -= 2;
                  ++this.scoreTick;
                  if (this.scoreTick == 4) {
                     this.scoreTick = -1;
                  }
               }

               // Visibility flips on every update until currentTime passes blinkUntil, and the
               // player is left visible afterwards.
               if (this.blinking) {
                  if (this.blinkUntil < this.currentTime) {
                     this.blinking = false;
                     this.player.setVisible(true);
                  } else if (this.player.isVisible()) {
                     this.player.setVisible(false);
                  } else {
                     this.player.setVisible(true);
                  }
               }
               break;
            }

            // only sprites inside the 240x320 view are shown
            if (this.enemies[index] != this.player && this.enemies[index] != null) {
               if (this.enemies[index].getX() <= this.cameraX2 + 240 && this.enemies[index].getY() <= this.cameraY2 + 320 && this.enemies[index].getX() + this.enemies[index].getWidth() >= this.cameraX2 && this.enemies[index].getY() + this.enemies[index].getHeight() >= this.cameraY2) {
                  this.enemies[index].setVisible(true);
               } else {
                  this.enemies[index].setVisible(false);
               }
            }

            ++index;
         }
      }
   }

   // Advances the ball animation of states 13 and 14
   private void updateSpecialState() {
      switch(this.playerState) {
      case 13:
         if (this.tick > 0) {
            // The ball frame advances every second update. At tick 2 the player is taken out of
            // the layer manager.
            if (this.tick % 2 == 0) {
               this.ball.nextFrame();
            }

            if (this.tick == 2) {
               this.layers.remove(this.player);
            }

            // Once the ball's sequence wraps back to 0, stepping back one frame holds the last
            // frame. State 14 is set directly, so the player's frame sequence is left as it was.
            if (this.ball.getFrame() == 0 && this.tick > 1) {
               this.ball.prevFrame();
               setScreen(6);
               this.playerState = 14;
               this.introStep = 0;
            }
         }

         ++this.tick;
         if (this.isBlockedAt(this.ball.getX() + 39, this.ball.getY() + 36, 1)) {
            this.updateBall();
         }
         break;
      case 14:
         if (this.isBlockedAt(this.ball.getX() + 39, this.ball.getY() + 36, 1)) {
            this.updateBall();
         }

         ++this.introStep;
         // Screen 10 follows 16 updates after state 14 begins.
         if (this.introStep == 16) {
            setScreen(10);
         }
         break;
      }

   }

   // Enters or continues state 9 while charging
   private void updateCharge() {
      if (this.playerState == 9) {
         if (charging) {
            player.nextFrame();

            // While charging, the player sinks 3 px per update wherever flag 1 is set 3 px below.
            if (isBlocked(playerX, playerY + 3, 1, true)) {
               moveBy(0, 3);
            }
         } else {
            setState(0);
            // setState(0) leaves facing2 alone, so a charge started while facing2 is 0 ends facing
            // right.
            if (facing2 == 0) {
               facing2 = 2;
            }
         }
      } else if (charging) {
         switch (playerState) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
               setState(9);

               // The +7 and -7 cancel. Starting a charge lifts the player 7 px when flag 2 is set
               // at the sprite top.
               if (isBlocked(playerX, player.getY() + 7 - 7, 2, true)) {
                  moveBy(0, -7);
               }
               break;
            // A shot fired during a charge (state 12) keeps charging set. The restore at the start
            // of the next update puts the state back to 9.
            case 12:
               return;
            // Any other state cancels the charge.
            default:
               charging = false;
         }
      }
   }

   // Move player and update both player, playerX and playerY
   // by same amount
   private void moveBy(int dx, int dy) {
      player.setPosition(
            player.getX() + dx,
            player.getY() + dy);
      playerX += dx;
      playerY += dy;
   }

   private void moveRight(boolean upPressed, boolean firePressed) {
      // turn from left to right
      if (facing2 == 1) {
         facing2 = 2;
         // Turning in mid-jump sets the saved state to walking, so the rest of the jump moves 5 px
         // per update and lands walking.
         alignSprite(player, 1, 2);
         if (playerState == 5) {
            cameraX = 1;
         }
      }

      // a second step soon after the last one starts running
      if (playerState == 0) {
         // Only a walk step stamps elapsedMs. A press within 350 ms of the last walk step starts a
         // run: a step at 1000 ms and a press at 1200 ms give 1350 > 1200, which is state 2.
         setState(elapsedMs + 350L > currentTime ? 2 : 1);
      }

      switch (playerState) {
         case 1:
            // Both the feet row and the row 16 px above must allow the move. Right uses flag 8 and
            // left uses flag 4.
            if (isBlockedAt(playerX + 5, playerY, 8) && isBlockedAt(playerX + 5, playerY - 16, 8)) {
               moveBy(5, 0);
               player.nextFrame();
               elapsedMs = currentTime;
               damage(1);
            } else {
               setState(0);
            }
            if (!firePressed) {
               break;
            }
            cameraY = playerState;
            setState(10);
            this.fireShot(21);
            break;
         case 2:
            if (isBlockedAt(playerX + 8, playerY, 8) && isBlockedAt(playerX + 8, playerY - 16, 8)) {
               moveBy(8, 0);
               player.nextFrame();
               damage(1);
            } else {
               setState(0);
            }
            if (!firePressed) {
               break;
            }
            cameraY = playerState;
            setState(10);
            this.fireShot(21);
            break;
         case 3:
            this.setState(4);
            break;
         case 4:
            // Only the feet row is checked. When it refuses the move, the state drops back to 3.
            if (!isBlockedAt(playerX + 3, playerY, 8)) {
               this.setState(3);
            } else {
               this.moveBy(3, 0);
               this.player.nextFrame();
               this.damage(1);
            }

            if (!firePressed) {
               break;
            }

            this.cameraY = this.playerState;
            this.setState(11);
            this.fireShot(24);
            break;
         case 5:
            // ammo indexes bobOffsets, one entry per update. The 18 offsets add up to zero: 9
            // steps rise by 51 and 9 steps fall by 51, so a full jump lands at the height it
            // started from. After the last entry the state returns to cameraX.
            if (this.ammo == this.bobOffsets.length) {
               this.setState(this.cameraX);
               break;
            } else {
               this.damage(1);
               // Falling steps go through movePlayer and rising steps through moveIfClear.
               // Sideways speed is 8 after a run (cameraX 2) and 5 otherwise.
               if (this.bobOffsets[this.ammo] > 0) {
                  if (this.cameraX == 2) {
                     this.movePlayer(8, this.bobOffsets[this.ammo], 8);
                  } else {
                     this.movePlayer(5, this.bobOffsets[this.ammo], 8);
                  }
               } else if (this.cameraX == 2) {
                  this.moveIfClear(8, this.bobOffsets[this.ammo], 8);
               } else {
                  this.moveIfClear(5, this.bobOffsets[this.ammo], 8);
               }
               ++this.ammo;
            }

            if (firePressed) {
               this.cameraY = this.playerState;
               this.setState(10);
               this.fireShot(21);
            }
            break;
         case 6:
            // State 6 needs flags 8 and 1 on both body rows (mask 9).
            if (this.isBlockedAt(this.playerX + 3, this.playerY, 9) && this.isBlockedAt(this.playerX + 3, this.playerY - 16, 9)) {
               this.moveBy(3, 0);
            }

            if (!firePressed) {
               break;
            }
            this.cameraY = this.playerState;
            this.setState(10);
            this.fireShot(21);
            break;
         case 7:
            this.setState(this.cameraX);
            break;
         case 8:
            // Stepping off a climb needs up released. setState(8) already cleared the mirror, so
            // facing right needs no transform.
            if (this.isBlockedAt(this.playerX + 5, this.playerY, 8) && this.isBlockedAt(this.playerX + 5, this.playerY - 16, 8) && !upPressed) {
               this.setState(1);
               this.facing2 = 2;
               this.damage(1);
            }
            break;
         case 9:
            if (this.isBlockedAt(this.playerX + 7, this.playerY, 8) && this.isBlockedAt(this.playerX + 7, this.playerY - 16, 8) && this.isBlockedAt(this.playerX + 7, this.player.getY() + 7, 8)) {
               this.moveBy(7, 0);
               this.damage(3);
            }

            if (firePressed) {
               this.cameraY = this.playerState;
               this.setState(12);
               this.fireShot(21);
            }
            break;
      }

   }

   // mirror of moveRight
   private void moveLeft(boolean upPressed, boolean firePressed) {
      if (this.facing2 == 2) {
         this.alignSprite(this.player, 2, 1);
         this.facing2 = 1;
         if (this.playerState == 5) {
            this.cameraX = 1;
         }
      }

      if (this.playerState == 0) {
         this.setState(this.elapsedMs + 350L > this.currentTime ? 2 : 1);
      }

      switch(this.playerState) {
      case 1:
         if (this.isBlockedAt(this.playerX - 5, this.playerY, 4) && this.isBlockedAt(this.playerX - 5, this.playerY - 16, 4)) {
            this.moveBy(-5, 0);
            this.damage(1);
            this.elapsedMs = this.currentTime;
            this.player.nextFrame();
         } else {
            this.setState(0);
         }

         if (firePressed) {
            this.cameraY = this.playerState;
            this.setState(10);
            this.fireShot(21);
         }
         break;
      case 2:
         if (this.isBlockedAt(this.playerX - 8, this.playerY, 4) && this.isBlockedAt(this.playerX - 8, this.playerY - 16, 4)) {
            this.moveBy(-8, 0);
            this.damage(1);

            this.player.nextFrame();
         } else {
            this.setState(0);
         }

         if (firePressed) {
            this.cameraY = this.playerState;
            this.setState(10);
            this.fireShot(21);
         }
         break;
      case 3:
         this.setState(4);
         break;
      case 4:
         if (!this.isBlockedAt(this.playerX - 3, this.playerY, 4)) {
            this.setState(3);
         } else {
            this.moveBy(-3, 0);
            this.damage(1);
            this.player.nextFrame();
         }

         if (firePressed) {
            this.cameraY = this.playerState;
            this.setState(11);
            this.fireShot(24);
         }
         break;
      case 5:
         if (this.ammo == this.bobOffsets.length) {
            this.setState(this.cameraX);
            break;
         } else {
            this.damage(1);
            if (this.bobOffsets[this.ammo] > 0) {
               if (this.cameraX == 2) {
                  this.movePlayer(-8, this.bobOffsets[this.ammo], 4);
               } else {
                  this.movePlayer(-5, this.bobOffsets[this.ammo], 4);
               }
            } else if (this.cameraX == 2) {
               this.moveIfClear(-8, this.bobOffsets[this.ammo], 4);
            } else {
               this.moveIfClear(-5, this.bobOffsets[this.ammo], 4);
            }
            ++this.ammo;
         }

         if (firePressed) {
            this.cameraY = this.playerState;
            this.setState(10);
            this.fireShot(21);
         }
         break;
      case 6:
         if (this.isBlockedAt(this.playerX - 3, this.playerY, 5) && this.isBlockedAt(this.playerX - 3, this.playerY - 16, 5)) {
            this.moveBy(-3, 0);
        }

        if (firePressed) {
            this.cameraY = this.playerState;
            this.setState(10);
            this.fireShot(21);
        }
        break;
      case 7:
         this.setState(this.cameraX);
         break;
      case 8:
         if (this.isBlockedAt(this.playerX - 5, this.playerY, 4) && this.isBlockedAt(this.playerX - 5, this.playerY - 16, 4) && !upPressed) {
            this.setState(1);

            // shift the mirrored sprite so it stays in the same place
            this.player.setPosition(this.player.getX() + 38, this.player.getY());
            // Transform 2 is Sprite.TRANS_MIRROR.
            this.player.setTransform(2);
            this.facing2 = 1;

            this.damage(1);
         }
         break;
      case 9:
         if (this.isBlockedAt(this.playerX - 7, this.playerY, 4) && this.isBlockedAt(this.playerX - 7, this.playerY - 16, 4) && this.isBlockedAt(this.playerX - 7, this.player.getY() + 7, 4)) {
            this.moveBy(-7, 0);
            this.damage(3);
        }

        if (firePressed) {
            this.cameraY = this.playerState;
            this.setState(12);
            this.fireShot(21);
        }
      }

   }

   private void updateGroundState(boolean moveLeftPressed, boolean moveRightPressed, boolean firePressed) {
      switch (playerState) {
         case 0:
         case 1:
         case 2:
            // The offset works out to getY() + 1, the same test that guards each 4 px climb step
            // in state 8. Up starts a climb only there and only with no side key held.
            if (isBlocked(playerX, player.getY() + 37 - 32 - 4, 32, false) && !moveLeftPressed && !moveRightPressed) {
               // climb
               setState(8);
            } else {
               // remember the state to return to after the jump
               cameraX = playerState == 0 ? 1 : playerState;
               // A standing jump stores 1, so it lands walking. State 0 is never stored.
               setState(5);
               ammo = 0;
            }

            break;
         case 3:
         case 4:
            // Getting back up from 3 or 4 needs flag 2 on the row above the feet.
            if (isBlockedAt(playerX, playerY - 16, 2)) {
               setState(cameraX);
            }
            break;
         case 5:
            if (!moveLeftPressed) {
              if (moveRightPressed) { break; }

              // In mid-jump, up catches the climb flag 5 px below the sprite top.
              if (isBlocked(playerX, player.getY() + 37 - 32, 32, false)) {
                 setState(8);
              } else {
                 damage(1);
                 if (ammo == bobOffsets.length) {
                    setState(cameraX);
                 } else {
                    if (bobOffsets[ammo] > 0) {
                       movePlayer(0, bobOffsets[ammo], 0);
                    } else {
                       moveIfClear(0, bobOffsets[ammo], 0);
                    }
                    ++ammo;
                    if (firePressed) {
                       cameraY = playerState;

                       setState(10);
                       fireShot(21);
                    }
                 }
              }
            }

            break;
         case 6:
            if (isBlocked(playerX, player.getY() + 37 - 32, 32, false)) {
              setState(8);
            }

            if (!firePressed) {
              break;
            }

            cameraY = playerState;
            setState(10);
            fireShot(21);
            break;
         case 7:
            setState(0);
            break;
         case 8:
            if (isBlocked(playerX, player.getY() + 37 - 32 - 4, 32, false)) {
               moveBy(0, -4);

               player.nextFrame();
            }
            break;

         case 9:
            if (isBlockedAt(playerX, player.getY() + 7 - 7, 2)) {
               moveBy(0, -7);
               damage(3);
            }

            if (firePressed) {
               cameraY = playerState;
               setState(12);
               fireShot(21);
            }
            break;
      }
   }

   private void updateAirState(boolean firePressed) {
      switch (playerState) {
         case 0:
            // Right after the snap in setState(8), getY() + 37 is the first pixel of the row below
            // the player's tile, so down starts a climb when flag 32 lies below.
            if (isBlocked(playerX, player.getY() + 37, 32, false)) {
               setState(8);
            }
            else if (getTileValue(playerX, playerY + 1, 0) == 10 && !coinCollected) {
               // tileX and tileRow still hold the tile found by getTileValue in the condition
               // above.
               findSpawn(tileFlags[tileX][tileRow]);
               coinCollected = true;
            }
            else if (!coinCollected) {
               cameraX = playerState;
               setState(3);
            }
            break;
         case 1:
         case 2:
            if (isBlocked(playerX, player.getY() + 37, 32, false)) {
               setState(8);
            }

            else {
               cameraX = playerState;
               setState(4);
            }
            break;
         case 5:
            if (ammo == bobOffsets.length) {
               setState(cameraX);
            } else {
               if (this.bobOffsets[this.ammo] > 0) {
                  this.movePlayer(0, this.bobOffsets[this.ammo], 0);
               } else {
                  this.moveIfClear(0, this.bobOffsets[this.ammo], 0);
               }
               ++this.ammo;
            }

            if (firePressed) {
               this.cameraY = this.playerState;
               this.setState(10);
               this.fireShot(21);
            }
            break;
         case 8:
            if (isBlocked(playerX, playerY + 4, 32, false)) {
               moveBy(0, 4);
               player.nextFrame();
            }
            break;
         case 9:
            if (isBlockedAt(playerX, playerY + 7, 1)) {
               moveBy(0, 7);
            }

            if (firePressed) {
               cameraY = playerState;
               setState(12);
               fireShot(21);
            }
            break;
      }
   }

   private void updateStopState(boolean firePressed) {
      switch (playerState) {
         case 0:
            if (firePressed) {
               cameraY = playerState;
               setState(10);
               fireShot(21);
            }
            break;
         case 1:
         case 2:
            setState(0);
            break;
         case 3:
            if (firePressed) {
               cameraY = playerState;
               setState(11);
               fireShot(24);
            }
            break;
         case 4:
            setState(3);
            break;
         case 5:
            if (ammo == bobOffsets.length) {
               setState(cameraX);
               break;
            } else {
               if (bobOffsets[ammo] > 0) {
                  movePlayer(0, bobOffsets[ammo], 0);
               } else {
                  moveIfClear(0, bobOffsets[ammo], 0);
               }
               ++ammo;
            }

            if (firePressed) {
               cameraY = playerState;
               setState(10);
               fireShot(21);
            }

            break;
         case 6:
            if (firePressed) {
               cameraY = playerState;
               setState(10);
               fireShot(21);
            }

            break;
         case 7:
            setState(0);
            break;
         case 9:
            damage(1);
            if (firePressed) {
               cameraY = playerState;
               setState(12);
               fireShot(21);
            }
            break;
      }
   }

   // Switches the player to a new state and shows its frame sequence
   private void setState(int newState) {
      switch (newState) {
         case 0:
            player.setFrameSequence(this.animFrames);
            break;
         case 1:
            player.setFrameSequence(this.smallRunIds);
            break;
         case 2:
            player.setFrameSequence(this.runFrames);
            break;
         case 3:
            player.setFrameSequence(this.fallFrames);
            break;
         case 4:
            player.setFrameSequence(this.attackFrames);
            break;
         case 5:
            player.setFrameSequence(this.bulletFrames);
            break;
         case 6:
            player.setFrameSequence(this.doorTiles);
            break;
         case 7:
            player.setFrameSequence(this.deathFrames);
            break;
         case 8:
            // Climbing uses the unmirrored frame. Dropping the mirror takes back the 38 px that
            // moveLeft adds when it mirrors the sprite.
            if (facing2 == 1) { // looking left
               player.setPosition(player.getX() - 38, player.getY());
               player.setTransform(0);
            }
            facing2 = 0;

            int column = this.playerX / 16, row = this.playerY / 16;

            int tileBottom = row * 16 + 16;

            // snap the sprite to the tile the player stands in
            player.setPosition(
                  column * 16 + 8 - 19,
                  tileBottom - 37);
            updateShotOrigin();

            player.setFrameSequence(this.blinkFrames);
            break;

         case 9:
            if (facing2 == 0) {
               facing2 = 2;
            }
            player.setFrameSequence(this.digitFrames);
            break;
         case 10:
            player.setFrameSequence(this.iconIds);
            break;
         case 11:
            player.setFrameSequence(this.effectIds);
            break;
         case 12:
            player.setFrameSequence(this.castFrames);
            break;
         case 13:
            // Entering 13 while already in 13 or 14 returns before playerState is set, so the ball
            // and tick are not restarted.
            if (playerState == 13 || playerState == 14) {
               return;
            }
            tick = 0;

            ball.setFrame(0);
            // The ball is placed so that getX() + 39 and getY() + 36 in updateSpecialState land on
            // playerX and playerY + 1.
            ball.setPosition(playerX - 39, playerY - 36 + 1);
            layers.insert(ball, 1);

            break;
      }

      // playerState is set after the switch, so case 13 still sees the old state. The frame resets
      // to 0 for every state, including a repeat of the current one.
      playerState = (short) newState;
      player.setFrame(0);
   }

   private int getTileValue(int pixelX, int pixelY, int layer) {
      // tileX and tileRow are fields, so every lookup overwrites them. A caller that reads them
      // afterwards must not run another lookup in between.
      tileX = pixelX / 16;
      tileRow = pixelY / 16;

      // outside the map
      if (tileX < 0 || tileRow < 0 || tileX >= this.mapLayerB.length || tileRow >= this.mapLayerB[0].length) {
         return 0;
      }

      switch (layer) {
         case 0:
            return this.mapLayerB[tileX][tileRow];
         case 1:
            return this.tileFlags[tileX][tileRow];
         case 2:
            return this.hazardTiles[tileX][tileRow];
         default:
            return 0;
      }
   }

   private boolean isBlockedAt(int pixelX, int pixelY, int mask) {
      return this.isBlocked(pixelX, pixelY, mask, true);
   }

   // True when all bits of mask are set on the tile at the given pixel
   private boolean isBlocked(int pixelX, int pixelY, int mask, boolean checkDoor) {
      tileX = pixelX / 16;
      tileRow = pixelY / 16;

      // outside the map
      if (tileX < 0 || tileRow < 0 || tileX >= this.collisionFlags.length || tileRow >= this.collisionFlags[0].length) {
        return false;
      }
      // Every bit of mask must be set, so mask 9 needs both 8 and 1. Moves everywhere go ahead
      // only when this returns true, so a point off the map returns false and stops the move.
      if ((this.collisionFlags[tileX][tileRow] & mask) == mask) {
        return true;
      }
      // A tile whose mapLayerB value is 8 lets the player through only while some non-null
      // enemySprites entry shows the frame stored in tileFlags for that tile.
      if (checkDoor && this.mapLayerB[tileX][tileRow] == 8) {
          // the tile is passable if one of the sprites shows its frame
          for (int index = this.enemySprites.length - 1; index >= 0; --index) {
             if (this.enemySprites[index] != null) {
                if (this.enemySprites[index].getFrame() == this.tileFlags[tileX][tileRow]) {
                   return true;
                  }
             }
          }
            // This reads the tileX and tileRow set above. The byte cast keeps only the low 8 bits
            // of the flag.
            if (effectsOn) {
                setScreen(13);
                this.dialogType = (byte)this.tileFlags[tileX][tileRow];
         }
      }

      return false;
   }
}
