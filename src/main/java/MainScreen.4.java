import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainScreen extends GameCanvas implements Runnable {
	
	
	
	// toggles the animated tiles of group i (skipping tiles of type j); if none was found, toggles the actors of that group
	private void updateTiles( int j, int i ) {
		
		int found = -1;
		boolean changed = false;

		for( int x = 0; x < mapWidth; x++ ) {
			for( int y = 0; y < mapHeight; y++ ) {
			// Only tiles in group i are toggled, and tiles whose type equals j are left as they
			// are.
			if ( mapLayerB[x][y]!=j && hazardTiles[x][y]==i )
				switch ( mapLayerB[x][y] ) {
				
					case 5:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							tileFlags[x][y] = 1;
							if ( getTile( mapLayer, x, y )==0 ) setTile( mapLayer, x, y, animatedTileIds[1] );
							else  setTile( mapLayer, x, y, animatedTileIds[2] );
						} else {
							tileFlags[x][y] = 0;
							if ( getTile( mapLayer, x, y )==animatedTileIds[1] ) setTile( mapLayer, x, y, 0 );
							else setTile( mapLayer, x, y, animTiles[2][0] );
						}						
						break;
						
					case 2:
					case 3:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							for( int n = 8; n <= 15; n++ ) {
								if ( indexOfShort( getTile( mapLayer, x, y ), animTiles[n] )!=-1 ) {
									found = n;
									break;
								}
							}
							
							// Type 2 tiles take the second block of animated ids: a match at n=10
							// gives index 18, while type 3 keeps index 10.
							if ( found!=-1 ) setTile( mapLayer, x, y, animatedTileIds[found+(mapLayerB[x][y]==2?8:0)] );
							tileFlags[x][y] = 1;
						} else {
							// The search covers 8..23 so it finds ids set by either the type 2 or
							// the type 3 branch above.
							for( int n = 8; n <= 23; n++ ) {
								if ( getTile( mapLayer, x, y )==animatedTileIds[n] ) {
									found = n;
									break;
								}
							}
							if ( found!=-1 ) setTile( mapLayer, x, y, animTiles[found][0] );
							tileFlags[x][y] = 0;
						}
						break;
						
					case 11:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							tileFlags[x][y] = 1;
							if ( getTile( mapLayer, x, y )==0 ) setTile( mapLayer, x, y, animatedTileIds[5] );
							else if ( getTile( mapLayer, x, y )==2 ) setTile( mapLayer, x, y, animatedTileIds[4] );
							else if ( getTile( mapLayer, x, y )==3 ) setTile( mapLayer, x, y, animatedTileIds[6] );
						} else {
							tileFlags[x][y] = 0;
							if ( getTile( mapLayer, x, y )==animatedTileIds[5] ) setTile( mapLayer, x, y, 0 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[4] ) setTile( mapLayer, x, y, 2 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[6] ) setTile( mapLayer, x, y, 3 );
						}
						break;
						
					case 6:
						changed = true;
						for( int n = 8; n <= 23; n++ ) {
							if ( getTile( mapLayer, x, y )==animatedTileIds[n] ) {
								found = n;
								break;
							}
						}
						if ( found!=-1 ) {
							if ( tileFlags[x][y]==0 ) {
								tileFlags[x][y] = 1;
								// An active tile moves eight ids down or up; a match at 12 becomes
								// index 4 when switched on and 20 when switched off.
								setTile( mapLayer, x, y, animatedTileIds[found-8] );
							} else {
								tileFlags[x][y] = 0;
								setTile( mapLayer, x, y, animatedTileIds[found+8] );
							}
						}
						break;
						
					case 12:
						changed = true;
						if ( tileFlags[x][y]==0 ) {
							tileFlags[x][y] = 1;
							if ( getTile( mapLayer, x, y )==0 ) setTile( mapLayer, x, y, animatedTileIds[25] );
							else if ( getTile( mapLayer, x, y )==150 ) setTile( mapLayer, x, y, animatedTileIds[24] );
							else if ( getTile( mapLayer, x, y )==165 ) setTile( mapLayer, x, y, animatedTileIds[26] );
						} else {
							tileFlags[x][y] = 0;
							if ( getTile( mapLayer, x, y )==animatedTileIds[25] ) setTile( mapLayer, x, y, 0 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[24] ) setTile( mapLayer, x, y, 150 );
							else if ( getTile( mapLayer, x, y )==animatedTileIds[26] ) setTile( mapLayer, x, y, 165 );
						}
						break;
						
					default:
						break;
				}
			}
		}
		
		// Actors of the group are toggled only when no tile of that group matched.
		if ( changed ) return;
		
		for( int x = 0; x < actorTypes.length; x++ ) {
			switch ( actorTypes[x][0] ) {
			
				case 18:
				case 9:
					// explosionXs and actorEnabled are indexed by the actor's second field, not by
					// its position in actorTypes.
					if ( explosionXs[actorTypes[x][1]] == i )
					if ( actorEnabled[actorTypes[x][1]]==0 ) actorEnabled[actorTypes[x][1]] = 1;
					else actorEnabled[actorTypes[x][1]] = 0;
					break;
					
				default:
					break;
			}
		}
	
	}
	
	/**
	 * Damage is subtracted only while firstRun is set, but a health of zero or less still switches
	 * to state 13.
	 */
	private void damage( int i ) {
	
		if ( firstRun ) health-=i;
		if ( health<=0 ) {
			health = 0;
			setState( 13 );
		}
	
	}

	private boolean checkTileCollision(boolean bool) {

		boolean result = false;
		int tileFlag = 0;

		tileX = playerX / 16;
		// The row is probed 7 pixels below the sprite top; at y=25 that gives (25+7)/16 = 2.
		tileRow = (player.getY() + 7) / 16;
		// mapLayerB is indexed [column][row], so width comes from length and height from the first
		// column.
		if ((tileX >= 0) && (tileRow >= 0) && (tileX < mapLayerB.length) && (tileRow < mapLayerB[0].length)) {
			int tileType = (int) mapLayerB[tileX][tileRow];

			switch (tileType) {
			case 1:
				{
					// bit 7 marks a message that has already been shown
					boolean bool2 = (tileFlags[tileX][tileRow] >> 7 & 1) == 0;

					tileFlag = bool2 ? (int) tileFlags[tileX][tileRow] : tileFlags[tileX][tileRow] & 0x7F;
					// Passing true shows the message even after it has been marked as shown.
					if ((bool2 && effectsOn) || bool) {
						layoutText(messages[30 + (tileFlag - 1)]);
						setScreen(11);
						if (bool2) {
							tileFlags[tileX][tileRow] |= 0x80;
						}
						result = true;
					}
					break;
				}

			case 11:
			case 12:
				if (tileFlags[tileX][tileRow] == 1 && !blinking && playerState != 14) {
					damage(250);
					bonusCollected = true;
					// Blinking lasts 1000 ms and blocks further hits until then.
					blinkUntil = currentTime + 1000L;
					blinking = true;
					spawnEffect(playerX - 18, player.getY() + 18 - 17);
					if (vibrateEnabled) {
						LMVirtDispl.getDisplay(AppDelegate.instance).vibrate(150);
					}
				}
				break;

			// Falls through into default, which only breaks.
			case 7:
				advanceStep();
			default:
				break;
			} // END OF switch
		} else {
			result = false;
		}
		return result;
	}

	private void checkTile() {

		tileX = playerX / 16;
		tileRow = playerY / 16;
		if ((tileX >= 0) && (tileRow >= 0) && (tileX < mapLayerB.length) && (tileRow < mapLayerB[0].length)) {
			switch (mapLayerB[tileX][tileRow]) {
				case 16:
					if (!blinking && playerState != 14) {
						damage(250);
						bonusCollected = true;
						blinkUntil = currentTime + 1000;
						blinking = true;
						spawnEffect(playerX - 18, player.getY() + 18 - 17);
						if (vibrateEnabled) {
							LMVirtDispl.getDisplay(AppDelegate.instance).vibrate(150);
						}
					}
					break;

				case 5:
				case 11:
				case 12:
					if (tileFlags[tileX][tileRow] == 1 && !blinking && playerState != 14) {
						damage((mapLayerB[tileX][tileRow] == 5 ? 150 : 250));
						bonusCollected = true;
						blinkUntil = currentTime + 1000L;
						blinking = true;
						spawnEffect(playerX - 18, player.getY() + 18 - 17);
						if (vibrateEnabled) {
							LMVirtDispl.getDisplay(AppDelegate.instance).vibrate(150);
							// Whether or not it returns here, nothing else runs after the switch.
							return;
						}
					}
					break;

				case 7:
					advanceStep();
				return;

				case 15:
					coins2++;
					// Clearing the tile makes each coin count only once.
					mapLayerB[tileX][tileRow] = 0;
				return;

				default:
					break;
			}
		} else {
			return;
		}
	}

	private void advanceStep() {

		// Screens 12 and 18 are skipped so that standing on the exit during a transition does not
		// advance again.
		if (screenId != 12 && screenId != 18) {
			levelIndex++;
			// After level index 19 the game goes to screen 18 without a player reset and without
			// updating bestSteps.
			if (levelIndex >= 20) {
				setScreen(18);
				return;
			}
			setScreen(12);
			resetPlayer();
			// bestSteps is static, so it is kept across canvas instances.
			if (levelIndex > bestSteps) {
				bestSteps = levelIndex;
			}
		}

	}

	private int findObjectAt(int x, int y) {
	
		// Returns the first matching actor of type 18 or 9, probing one pixel below playerY plus
		// the offset, or -1 if none matches.
		for (int n = 0; n < actorTypes.length; n++) {
			switch ( actorTypes[n][0] ) {
				case 18:
				case 9: 
					if (
						containsPoint(playerX + x, playerY + 1 + y, enemies[n])) {
						return n;
					}
				break;
				default:
					break;
			}
		}
			
		return -1;
	}

	/**
	 * The edges count as inside: a point at getX()+getWidth() still matches.
	 */
	private static boolean containsPoint(int x, int y, Sprite sprite) {
		if (x < sprite.getX()) {
			return false;
		} else if (x > sprite.getX() + sprite.getWidth()) {
			return false;
		} else if (y < sprite.getY()) {
			return false;
		} else if (y > sprite.getY() + sprite.getHeight()) {
			return false;
		}
		return true;
	}
	
	
	
	
// =========================VARS=====================


	public static Image spriteSheet;

	public Sprite player = null;

	public Sprite ball = null;

	public short playerState;
	public short phase;

	public short cameraX;
	public short health;

	public boolean bonusCollected = false;
	
	public int[] idleFrames = { 0, 1, 2, 3 };
	public int[] bulletFrames = { 8 };
	public int[] doorTiles = { 27 };
	public int[] blinkFrames = { 17, 18, 19, 18 };
	public int[] iconIds = { 25 };
	public int[] effectIds = { 21 };
	public int[] animOrder = { 0, 0, 1, 1, 2, 2, 1, 1 };

	public long blinkUntil;
	public boolean blinking;

	public short[][] animTiles;

	public int[] bulletSpeeds = { 5, 5, 4, 3, 2 };

	public byte levelIndex;

	public byte coins2;

	public static int screenId;
	public int tileX;
	public int tileRow;
	public int playerX;
	public int playerY;

	public long currentTime;

	public boolean firstRun = true;

	public static int bestSteps = 0;

	public static boolean effectsOn = true;
	public static boolean vibrateEnabled = true;

	public int mapWidth;
	public int mapHeight;

	public short[][] hazardTiles;
	public short[][] mapLayerB;
	public short[][] tileFlags;
	public TiledLayer mapLayer;

	public int[][] actorTypes;
	public Sprite[] enemies;

	public short[] explosionXs;
	public short[] actorEnabled;
	public int[] animatedTileIds;

}
