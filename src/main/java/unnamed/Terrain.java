/*
 * Runs a particle emitter: it keeps a pool of particles as rows of ints, respawns dead ones around
 * a moving origin, moves live ones by velocity and acceleration, and draws them either as
 * palette-coloured rectangles or through a screen-sized byte map of palette indices. The static
 * fields hold map geometry shared by every instance, filled from the canvas size whenever
 * heightMap is null. A typical sequence is loadFromResource (or the setters plus buildPalette and
 * allocate), then per frame update to move the origin, updateParticles, optionally smoothTerrain,
 * then drawParticles. Each row uses slots 0-1 for position scaled by shift, 2-3 velocity, 4-5
 * acceleration, 6 remaining life, 7 life drained per step, 8 initial life, 9 palette index, 10-12
 * radii and angle for spawn mode 1.
 */
package unnamed;

import app.animation.SpriteAnimation;
import app.sms.Tools;
import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import java.io.DataInputStream;
import java.io.IOException;

public class Terrain {

	public static final int MODE_FLAT = 0;
	public static final int MODE_NONE = 0;
	public static final int MODE_MAP_CELLS = 1;
	public static final int MODE_MAP_IMAGE = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	public static final int EIGHT = 8;
	public static final int NINE = 9;
	public static final int TEN = 10;
	public static final int ELEVEN = 11;
	public static final int TWELVE = 12;
	public static final int THIRTEEN = 13;
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_ZERO = 0;
	public static final int X = 0;
	public static final int Y = 1;
	/**
	 * One byte per canvas pixel at index width * y + x, each a palette index; static, so all
	 * emitters draw into the same map.
	 */
	public static byte[] heightMap;
	static int mode;
	static int maxRow;
	static int maxCol;
	static int lastCell;
	/**
	 * For a 240x320 canvas: cellCount 76800, lastCell 76559 (the last cell of the second-to-last
	 * row) and lastCellEnd 76799.
	 */
	static int width;
	static int height;
	static int cellCount;
	static int lastCellEnd;
	public static final int STATE_CIRCLE = 1;
	public static final int STATE_LINE = 2;
	public static int FILL_RANDOM = 1;
	public static int FILL_BRIGHTEST = 0;

	private int originX;
	private int originY;

	private int tileWidth;
	private int tileHeight;
	private int spreadLimit;
	private int centerX;
	private int centerY;
	public int angle;
	private int minDx;
	private int maxDx;
	private int minDy;
	private int maxDy;
	private int gravityX;
	private int gravityY;
	private int lifeSpan;

	private int minDrag;

	private int maxDrag;
	private int floorLevel;
	/**
	 * Positions are kept as pixel << shift, and every draw or map write shifts them back right by
	 * the same amount.
	 */
	private int shift;

	private int particleCount;

	private int spawnMode;
	private int fillMode;
	public int[][] particles;

	private int[] palette;

	private int startMinX;

	private int startMaxX;

	private int startMinY;

	private int startMaxY;

	/**
	 * Highest valid palette index; used both as the bound check before indexing palette and as the
	 * brightest colour.
	 */
	public int paletteMax;
	private int randY;
	private int randX;
	private int state;
	
	/**
	 * When 0, updateParticles recomputes each live position from the origin plus a polar offset
	 * instead of keeping the integrated position.
	 */
	private int  gravity = 1;
	

	public int  radius = 40; 
	
	app.animation.Sprite sprite = null;


	

	 /**
	  * Geometry is recomputed only while heightMap is null, so an allocated map keeps the size it
	  * was built for.
	  */
	 public Terrain() {
		if (heightMap == null) {
			width = GameCanvas.getCanvasWidth();
			height = GameCanvas.getCanvasHeight();
			maxRow = height - 1;
			maxCol = width - 1;
			cellCount = height * width;
			lastCell = cellCount - width - 1;
			lastCellEnd = cellCount - 1;
			
		}
	}

	/**
	 * MODE_FLAT drops the map; other modes leave heightMap as it is, and in this class only
	 * loadFromResource allocates it.
	 */
	static final void setMode(int newMode) {
		mode = newMode;
		if (mode == MODE_FLAT)
			heightMap = null;
	}

	// Averages each cell of the height map with its neighbours.
	static final void smoothTerrain() {
		// Works in place with the loops running downward, so cells with higher indices are already
		// averaged when their neighbours read them. The sum is taken before >> 2, e.g. neighbours
		// 8, 4, 4, 0 give 16 >> 2 = 4. The interior loop covers indices width to lastCell - 1; the
		// top and bottom rows replace the missing neighbour with the cell itself.
		if (mode == MODE_MAP_CELLS || mode == MODE_MAP_IMAGE) {
			// ----------------------------------
			// interior
			// ----------------------------------

			for (int i = lastCell; --i > maxCol;)
				heightMap[i] = (byte) (heightMap[i - 1] + heightMap[i + 1]
						+ heightMap[i - width] + heightMap[width + i] >> 2);

			// ----------------------------------
			// top row
			// ----------------------------------
			for (int i = maxCol; --i > 0;)
				heightMap[i] = (byte) (heightMap[i - 1] + heightMap[i + 1]
						+ heightMap[width + i] + heightMap[i] >> 2);

			// ----------------------------------
			// bottom row
			// ----------------------------------
			for (int i = lastCellEnd; --i > lastCell;)
				heightMap[i] = (byte) (heightMap[i - 1] + heightMap[i + 1]
						+ heightMap[i - width] + heightMap[i] >> 2);
		}
	}

	/**
	 * Setting every life to 0 makes the following updateParticles respawn the whole pool at the
	 * new origin. The floor is (y + spread) << 10 because + binds before <<, e.g. y 100 and spread
	 * 20 give 122880.
	 */
	public void reset(int x, int y, int spread) {
		for (int i = 0; i < particleCount; i++)
			particles[i][6] = 0;

		originX = x;
		originY = y;
		updateParticles();

		floorLevel = y + spread << 10;
	}

	/**
	 * Adds the fourth value of the frame part at index to baseline; an empty part yields the
	 * sentinel -10000.
	 */
	final int getOffset(int baseline, int index, SpriteAnimation pa) {
		short[] yOffsets = pa.getFrameParts()[index];
		return yOffsets.length == 0 ? -10000 : baseline
				+ (yOffsets[3]);
	}

	/**
	 * Same as getOffset but with the third value, subtracted instead of added when flipped.
	 */
	final int getOffsetFlipped(int baseline, int index, SpriteAnimation pa,
			boolean flipped) {
		short[] yOffsets = pa.getFrameParts()[index];
		return yOffsets.length == 0 ? -10000 : flipped ? baseline
				- yOffsets[2] : baseline
				+ yOffsets[2];
	}

	/**
	 * Draws one w x h rectangle per palette entry, each one pixel further right, so later colours
	 * cover all but a one-pixel strip of the earlier ones.
	 */
	final void drawTiles(TranslatedGraphics g, int xPos, int yPos, int w, int h) {
		for (int i = 0; i < palette.length; i++) {
			g.setColor(palette[i]);
			g.fillRect(xPos + i, yPos, w, h);
		}
	}

	final void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * The short casts keep only the low 16 bits of each coordinate.
	 */
	final void setCenter(int x, int y) {
		centerX = (short) x;
		centerY = (short) y;
	}

	final void setTileSize(int w, int h) {
		tileWidth = w;
		tileHeight = h;
	}

	final void setSpeedX(int xMin, int xMax) {
		minDx = xMin;
		maxDx = xMax;
	}

	final void setSpeedY(int yMin, int yMax) {
		minDy = yMin;
		maxDy = yMax;
	}

	final void setGravity(int xGrav, int yGrav) {
		gravityX = xGrav;
		gravityY = yGrav;
	}

	final void setDragRange(int min, int max) {
		minDrag = min;
		maxDrag = max;
	}

	final void setStartX(int xMin, int xMax) {
		startMinX = xMin;
		startMaxX = xMax;
	}

	final void setStartY(int yMin, int yMax) {
		startMinY = yMin;
		startMaxY = yMax;
	}

	/**
	 * Off-canvas particles are skipped in the per-particle modes; MODE_MAP_IMAGE ignores particles
	 * and paints the whole map.
	 */
	final void drawParticles(TranslatedGraphics g) {
		switch (mode) {

		case MODE_FLAT:
			for (int i = particleCount; --i > -1;) {

				int xPos = particles[i][X] >> shift;
				int yPos = particles[i][Y] >> shift;

				if (yPos > maxRow || yPos < 0 || xPos < 0
						|| xPos > maxCol)
					continue;

				// Dead particles are not drawn; live ones fade with remaining life: index = slot9
				// * life / initialLife, e.g. 31 * 500 / 1000 = 15.
				if (particles[i][6] > 0) {
					int index = (particles[i][9] * particles[i][6])
							/ particles[i][8];

					g.setColor(palette[index]);
					g.fillRect(xPos, yPos, tileWidth, tileHeight);
				}
			}

			break;

		case MODE_MAP_CELLS:
			for (int i = particleCount; --i > -1;) {
				int xPos = particles[i][X] >> shift;
				int yPos = particles[i][Y] >> shift;

				if (yPos > maxRow || yPos < 0 || xPos < 0
						|| xPos > maxCol)
					continue;
				// Colour comes from the map cell under the particle, not from the particle's own
				// slot 9.
				int mapIndex = (width * yPos + xPos);

				byte colorIndex = heightMap[mapIndex];

				if (colorIndex <= paletteMax) {
					g.setColor(palette[colorIndex]);
					g.fillRect(xPos, yPos, tileWidth, tileHeight);
				}
			}

			break;

		case MODE_MAP_IMAGE: // Create an array big enough for the entire image to be drawn
			// A fresh buffer of cellCount pixels is allocated on every call; cells above
			// paletteMax stay 0.
			int[] pixRGB = new int[cellCount];

			 

			// Fill the pixel buffer from the palette
			for (int i = pixRGB.length; --i > -1;)

				if (heightMap[i] <= paletteMax) {

					
					int alpha = (heightMap[i] * 255) / 64;
					 
					pixRGB[i] = palette[heightMap[i]]
							& 0xFFFFFF;
					 
					pixRGB[i] = (alpha << 24) + pixRGB[i]; 


					pixRGB[i] = palette[heightMap[i]];
				}

			g.drawRGB(pixRGB, 0, width, 0, 0, width, height, false);

			break;
		}
	}

	/**
	 * New rows start all zero, so every particle counts as dead and reset respawns the whole pool
	 * at the current origin and spreadLimit.
	 */
	final void allocate(int size) {
		// ------------------------------------
		// allocate
		// ------------------------------------
		particleCount = size;
		particles = null;
		particles = new int[size][13];
		reset(originX, originY, spreadLimit);
	}

	final void setFillMode(int newMode) {
		fillMode = newMode;
	}

	final void setSpawnMode(int newMode) {
		spawnMode = newMode;
	}

	final void setLifeSpan(int life) {
		lifeSpan = life;
	}

	/**
	 * The floor is derived from the current originY; a later setOrigin does not move it.
	 */
	final void setSpread(int spread) {
		spreadLimit = spread;
		floorLevel = originY + spreadLimit << 10;
	}

	final void setRadius(int r) {
		radius = (short) r;
	}

	final void setShift(int bits) {
		shift = bits;
	}

	public void setState(int newState) {
		state = newState;
	}

	final void setGravityFlag(int flag) {
		gravity = flag;
	}
	final void loadFromResource(String filename) {
		// --------------------------------------------------------
		// read a particle description from the specified filename
		// --------------------------------------------------------

		DataInputStream stream = Tools.openStream(filename);

		// Reads the fields in exactly this order as big-endian ints: start box, speed range,
		// origin, tile size, gravity, life, drag range, spread, floor, three gradient colours,
		// particle count, palette length, then the modes, shift and gravity flag. On an
		// IOException the fields read so far keep their new values.
		try {
 			startMinX = stream.readInt();
			startMaxX = stream.readInt();
			startMinY = stream.readInt();
			startMaxY = stream.readInt();
			minDx = stream.readInt(); // initial velocity
			maxDx = stream.readInt();
			minDy = stream.readInt();
			maxDy = stream.readInt();
			originX = stream.readInt();
			originY = stream.readInt();
			tileWidth = stream.readInt();
			tileHeight = stream.readInt();
			gravityX = stream.readInt();
			gravityY = stream.readInt();
			lifeSpan = stream.readInt();
			minDrag = stream.readInt();
			maxDrag = stream.readInt();
			spreadLimit = stream.readInt();
			// The floor is taken directly from the stream here rather than derived from originY
			// and spreadLimit.
			floorLevel = stream.readInt();
			int[] grad = { stream.readInt(), stream.readInt(),
					stream.readInt() };
			particleCount = stream.readInt();
			particles = null;
			particles = new int[particleCount][13];
			buildPalette(grad, stream.readInt());
			fillMode = stream.readInt();
			mode = stream.readInt();
			spawnMode = stream.readInt();
			shift = stream.readInt();
			gravity = stream.readInt();
			
			heightMap = null;
			// The map is sized from the current static cellCount, so the canvas geometry must
			// already be set by a constructor.
			if (mode != MODE_FLAT)
				heightMap = new byte[cellCount];

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { stream.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Builds two gradients of length >> 1 entries each, from gradients[0] to [1] and from [1] to
	 * [2], e.g. 64 gives two halves of 32. paletteMax follows whatever length the joined array
	 * has.
	 */
	final void buildPalette(int[] gradients, int length) {
		palette = null;
		palette = new int[length];

		int size = palette.length >> 1;
		int[] g1 = new int[size];
		int[] g2 = new int[size];

		g2 = GameConstants.gradientColors(size, gradients[1], gradients[2]);
		g1 = GameConstants.gradientColors(size, gradients[0], gradients[1]);

		palette = GameConstants.concatArrays(g1, g2);
		paletteMax = palette.length - 1;
	}

	final void release() {
		palette = null;
		particles = null;
		heightMap = null;
	}

	// Moves the origin one step along a Bresenham line towards (x2, y2).
	void stepLine(int x1, int y1, int x2, int y2)
 {

		// The first call after resetLine only records deltas, directions and the starting error
		// term; the arguments are ignored on later calls. For a delta of (4, 2): twoDx 8, twoDy 4,
		// errorTerm 0. Each later call moves the origin one step along the longer axis, and along
		// the shorter one whenever errorTerm is non-negative, until index passes the longer delta.
		if (!lineInit) {

			lineDx = x2 - x1;
			lineDy = y2 - y1;

			/* Determine drawing direction of X */
			if (lineDx >= 0) {
				stepX = step;
			} else {
				stepX = -step;
				lineDx = -lineDx;
			}

			/* Determine drawing direction of Y */
			if (lineDy >= 0) {
				stepY = step;
			} else {
				stepY = -step;
				lineDy = -lineDy;
			}

			twoDx = lineDx << 1;
			twoDy = lineDy << 1;

			if (lineDx > lineDy) {
				errorTerm = twoDy - lineDx;
			} else {
				errorTerm = twoDx - lineDy;
			}

			lineInit = true;

		}

		else {

			if (lineDx > lineDy) {

				if (index <= lineDx) {

					if (errorTerm >= 0) {
						originY += stepY;
						errorTerm -= twoDx;
					}

					errorTerm += twoDy;

					originX += stepX;

					index++;
				}

			} else {
				if (index <= lineDy) {

					if (errorTerm >= 0) {
						originX += stepX;
						errorTerm -= twoDy;
					}

					errorTerm += twoDx;

					originY += stepY;

					index++;
				}

			}

		}

	}

	/**
	 * A live particle first moves by its velocity, then its velocity changes by its acceleration,
	 * then its life drops by its drain; a dead one is respawned.
	 */
	public void updateParticles() {

		for (int i = particleCount; --i > -1;) {

			if (particles[i][6] > 0) {
				particles[i][X] += particles[i][2];
				particles[i][Y] += particles[i][3];
				particles[i][2] += particles[i][4];
				particles[i][3] += particles[i][5];
				particles[i][6] -= particles[i][7];
				
				// The two radii in slots 10 and 11 change by a fresh random speed each step. The
				// angle is reduced into 0-89 per quadrant, and the offset uses the cos or sin
				// entry with a sign for that quadrant, shifted right by 10 to match the << 10
				// scale of the radii.
				if (gravity == 0)
				  { 
					particles[i][10] -= GameConstants.randomBetween(minDx, maxDx);
	    			particles[i][11] -= GameConstants.randomBetween(minDy, maxDy); 
	    			int angle = particles [i][12]; 
	    			int offX  = 0;
	    			int offY  = 0;

	    			if (angle >= 0 && angle < 90)
	    			{

	    				offX = (particles[i][10] * GameConstants.COS_TABLE[angle])>> 10 ;
	    				offY = (-particles[i][11] *  GameConstants.SIN_TABLE[angle])>> 10;
	    			}
	    			else if (angle >= 90 && angle < 180)
	    			{

	    				offX = (-particles[i][10] * GameConstants.SIN_TABLE[angle-90])>> 10;
	    				offY = (-particles[i][11] *GameConstants.COS_TABLE[angle-90])>> 10;
	    			}
	    			else if (angle >= 180 && angle < (270))
	    			{
	    				offX = (-particles[i][10] * GameConstants.COS_TABLE[angle-180])>> 10;
	    				offY = (particles[i][11] * GameConstants.SIN_TABLE[angle-180])>> 10;
	    				
	    			}
	    			else
	    			{
	    				offX = (particles[i][10] * GameConstants.SIN_TABLE[angle-270])>> 10;
	    				offY = (particles[i][11] * GameConstants.COS_TABLE[angle-270])>> 10;
	    				
	    			} 
	    			particles[i][X] = ( offX + (originX<<shift));
	    			particles[i][Y] = ( offY + (originY<<shift));
				}
				
				// Crossing the floor costs 500 life and draws a new vertical velocity between
				// -1000 and 400.
				if (particles[i][Y] > floorLevel ) 
				{
					particles[i][3] = -particles[i][3];
					particles[i][6] -= 500;
					particles[i][3] = GameConstants.randomBetween(-1000, 400); 
				}
				

				
				// Map modes stamp the colour into the cell under the particle; flat mode stores it
				// in slot 9 instead. Any other fillMode value writes nothing.
				if (mode == MODE_MAP_CELLS || mode == MODE_MAP_IMAGE) {

					int xPos = particles[i][X] >> shift;
					int yPos = particles[i][Y] >> shift;

					if (yPos > maxRow || yPos < 0 || xPos < 0
							|| xPos > maxCol)
						continue;

					// FILL_RANDOM writes a random colour and FILL_BRIGHTEST writes the brightest one.
					if (fillMode == FILL_RANDOM)
						heightMap[xPos + yPos * width] = (byte) GameConstants
								.randomBetween(0, paletteMax);
					else if (fillMode == FILL_BRIGHTEST)
						heightMap[xPos + yPos * width] = (byte) (paletteMax);
				} else if (mode == MODE_FLAT) {

					if (fillMode == FILL_RANDOM)
						particles[i][9] = GameConstants.randomBetween(0,
								paletteMax);
					else if (fillMode == FILL_BRIGHTEST)
						particles[i][9] = paletteMax;
				}

			} else {

				// Mode 0 places the particle at a random point of the start box around the origin;
				// mode 1 picks random radii and an angle and places it on that ellipse; any other
				// mode keeps the old position.
				if (spawnMode == 0) {

					int x = originX << shift;
					int y = originY << shift;

					particles[i][X] = x
							+ GameConstants.randomBetween(startMinX << shift,
									startMaxX << shift);
					particles[i][Y] = y
							+ GameConstants.randomBetween(startMinY << shift,
									startMaxY << shift);

				}

				else if (spawnMode == 1) {
					randX = GameConstants.randomBetween(startMinX,
							startMaxX); 
					randY = GameConstants.randomBetween(startMinY,
							startMaxY);  

					particles [i][10] = (randX<< 10);
					particles [i][11] = (randY<< 10);
					
					int angle = GameConstants.randomBetween(0, 359);
					int offX  = 0;
					int offY  = 0;
					particles [i][12] = angle;
					if (angle >= 0 && angle < 90)
					{
						offX = (randX * GameConstants.COS_TABLE[angle]);
						offY = (-randY*GameConstants.SIN_TABLE[angle])  ;
					}
					else if (angle >= 90 && angle < 180)
					{
						offX = (-randX*GameConstants.SIN_TABLE[angle-90]) ;
						offY = (-randY*GameConstants.COS_TABLE[angle-90]) ;
					}
					else if (angle >= 180 && angle < (270))
					{
						offX = (-randX*GameConstants.COS_TABLE[angle-180])  ;
						offY = (randY*GameConstants.SIN_TABLE[angle-180]) ;
					}
					else
					{
						offX = (randX*GameConstants.SIN_TABLE[angle-270])  ;
						offY = (randY*GameConstants.COS_TABLE[angle-270]) ;
					}

					particles[i][X] =  ( offX + (originX<<shift));  
					particles[i][Y] = ( offY + (originY<<shift) );  
				}

				// Life and initial life both start at lifeSpan, so the fade ratio in drawParticles
				// starts at 1. With lifeSpan 0 the particle respawns on every call and is never
				// drawn.
				particles[i][2] = GameConstants.randomBetween(minDx, maxDx);
				particles[i][3] = GameConstants.randomBetween(minDy, maxDy);
				particles[i][4] = gravityX;
				particles[i][5] = gravityY;
				particles[i][6] = lifeSpan;

				particles[i][7] = GameConstants.randomBetween(minDrag, maxDrag);
				particles[i][8] = lifeSpan;

			}

		}

	}

	final void update() {

		switch (state) {

		case STATE_CIRCLE:

			// Only a value of 0 or below is moved up by 360, so 0 maps to 360 and angles above 360
			// pass through unchanged.
			int angle = (this.angle > 0) ? this.angle
					: this.angle + 360;

			// The products with sinStep and cosStep are shifted right by 8 so that centerX << 8
			// and the radius term share one scale before the result is cast to short.
			originX = (short) (((centerX << 8) + radius
					* Tools.sinStep (angle)) >> 8);
			
			originY = (short) (((centerY << 8) + radius
					* Tools.cosStep (angle)) >> 8);
			
			this.angle += 10;
			// The radius grows by 10 per call and wraps modulo 120: 40, 50, ..., 110, 0, 10.
			radius += 10;
			radius %= 120;
			break;

		case STATE_LINE:

			// The target is fixed at (240, 320); because stepLine reads its arguments only once,
			// the origin at the first call after resetLine is the start point.
			stepLine(originX, originY, 240, 320);
			break;

		default:

			break;

		}

	}

	 /**
	  * Distance in pixels moved on each axis per line step.
	  */
	 byte step = 1;
	 int lineDx = 0;
	 int lineDy = 0;
	 int twoDx = 0;
	 int twoDy = 0;
	 int stepX = 0;
	 int stepY = 0;
	 int errorTerm = 0;
	 int index = 0;
	 boolean lineInit = false;

	/**
	 * Must run before a new line is stepped, since stepLine keeps its first-call setup until
	 * lineInit is cleared.
	 */
	final void resetLine() {
		lineDx = 0;
		lineDy = 0;
		twoDx = 0;
		twoDy = 0;
		stepX = 0;
		stepY = 0;
		errorTerm = 0;
		index = 0;
		lineInit = false;
	}
}
