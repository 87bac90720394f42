/*
 * Gives a sprite game behavior inside a GameScene held in world: a two-state switch worked by the
 * fire key and counters in stats, four-way key movement, angle-based velocity, orbiting motion,
 * tile collision with corner sliding, rings of orbiting Sentry parts, and overlap checks that
 * raise scene triggers. updateVisuals does nothing for world.cache; for any other actor it calls
 * checkCollisions and then at most one handler picked by flags. updateLogic copies world.cache
 * into the static sPlayer, and the spawnParts methods center their rings on sPlayer, so
 * updateLogic must have run with a non-null cache before any spawn. The static hitBoxOffsets is
 * shared by every actor and must be set before collidesWith or drawIfFlagged runs. Frame sets are
 * cached per id in world.tiles, and loadFrameSet fills those shared slots while unload clears
 * them.
 */
package unnamed;

import app.animation.Sprite;
import app.animation.SpriteAnimation;
import game.render.GameCanvas;
import game.render.TranslatedGraphics;
import app.sms.Tools;
import java.io.IOException;

public class Actor extends Sprite {

	static final int	ANIM_ATTACK	= 4, 
						ANIM_HURT	= 5, 
						STATE_IDLE	= 0, 
						STATE_RUN	= 1, 
						STATE_JUMP	= 2, 
						STATE_FALL	= 3, 
						STATE_DEAD	= 4, 
						STATE_HIT	= 5, 
						STATE_STUN	= 6, 
						STATE_SPIN	= 7, 
						DIR_UP		= 3, 
						DIR_DOWN		= 4, 
						DIR_LEFT_MAX	= 6, 
						DIR_RIGHT_MAX	= 7, 
						PART_COUNT	= 9, 
						FRAME_LIMIT  = 14, 
						FLAG_NONE	= 0, 
						FACING_ZERO	= 0, 
						FACING_ONE	= 1, 
						FACING_TWO	= 2;

	/**
	 * TILE_FLAG_NONE is the empty starting value of the blocked-side mask built in
	 * resolveTileCollision.
	 */
	public static final int TILE_FLAG_SOLID	= 65536, 
							TILE_FLAG_NONE	= 0;
	/**
	 * Each side is a separate bit, so resolveTileCollision can OR a horizontal and a vertical
	 * block into one mask and then test each side on its own.
	 */
	private static final int	BLOCKED_UP	= 1, 
								BLOCKED_DOWN	= 2, 
								BLOCKED_LEFT	= 4, 
								BLOCKED_RIGHT	= 8;
	
	static final int	SWITCH_OFF	= 0, 
						SWITCH_ON	= 1, 
						ANIM_SET_TWO	= 2, 
						ANIM_SET_THREE = 3, 
						ANIM_SET_FOUR	= 4, 
						ANIM_SET_FIVE = 5, 
						ANIM_SET_SIX = 6,
						
						SUB_ZERO  	= 0, 
						SUB_ONE  	= 1, 
						SUB_TWO  	= 2, 
						
						ANIM_SET_SEVEN = 3;
	
	/**
	 * Reassigned from world.cache, with a cast to HeroActor, at the start of every updateLogic
	 * call; the spawnParts methods read its position, so it stays null until updateLogic has run.
	 */
	static HeroActor sPlayer;
	/**
	 * Set nowhere in this class; collidesWith and drawIfFlagged dereference it directly.
	 */
	static short[] hitBoxOffsets;
	static boolean debugEnabled;
	
	public int spawnSlot=0;

	public static int spawnCounter = 0;
	
	/**
	 * Copied into every Sentry that spawnParts places.
	 */
	int attackPower;
	int spawnOffset;
	
	/**
	 * Degrees: updateVelocityFromAngle gives a negative velocityY at 90, and playDirectionalAnim
	 * splits the circle at 45, 135, 225 and 315.
	 */
	public int angle;
	public int speed;
	
	boolean	striking, 
			struck,
			attacking;
	
	Sentry[] parts;
	/**
	 * Radii and their per-call growth, read by advanceMotion; setOrbit sets them.
	 */
	public int orbitX, orbitRadiusStep;
	public int orbitY;
	public int baseX, baseY;
	public int orbitAngleStep;
	
	GameScene world;
	
	public Actor(){
	}
	public Actor(String fileName, int effect,boolean loadImage){
		frames=new SpriteAnimation(fileName,effect,loadImage);
		animating =false;
		visible =false;
	}
	/**
	 * Only this constructor sets world, which the scene-dependent methods below dereference.
	 */
	public Actor(GameScene scene){
		super(scene);
		world = scene;
	}
	
	/**
	 * Runs a two-state switch: SWITCH_OFF and SWITCH_ON are both this actor's animation and the
	 * state, and stats[8] indexes a linked sprite in world.sprites that is given the same
	 * animation on every change. Only overlap with world.cache on the same team (ignoreTeam false)
	 * together with the fire key can turn it on.
	 */
	public void updateBehavior() {
		if (animation==SWITCH_OFF) {
			
			if (collidesWithHitBox(world.cache, false)
			&&  GameCanvas.isActionDown(GameCanvas.keyBitFire)) {
				// stats[0] == 0 switches on at once; otherwise stats[4] is added to the charge in
				// stats[2] while the key is down, and the switch fires once the charge reaches
				// stats[6]. With stats[4]=3 and stats[6]=9 the charge after the decay below runs
				// 2, 4, 6, then reaches 9 and fires on the fourth frame in a row.
				if (stats[0] == 0) {
					
					setAnimation( SWITCH_ON, true);
					
					world.sprites [ stats[8] ].looping = false;
					world.sprites [ stats[8] ].setAnimation(SWITCH_ON, true);
				} else {
					stats [SUB_TWO] += stats [4];
					
					if (stats [SUB_TWO] >= stats[6]) {
						stats [SUB_TWO] = 0;
						
						// historyCount is the cooldown counted down in the ON state; 5 means a
						// manual switch-off is possible at the earliest on the sixth ON update.
						historyCount = 5;
						setAnimation(SWITCH_ON, true);
						
						world.sprites [ stats[8] ].looping = false;
						world.sprites [ stats[8] ].setAnimation( SWITCH_ON, true);						
					}
					
				}
				
			}
			
			// The charge decays by 1 every OFF update, pressed or not, and is held at 0, so the
			// net gain while pressing is stats[4] - 1.
			stats [SUB_TWO] --;
			if (stats [SUB_TWO] < 0) {
				stats [SUB_TWO] = 0;
			}
			
		} else if (animation==SWITCH_ON) {
			
			historyCount--;
			
			// stats[1] == 1 turns the switch off by itself: stats[3] drops by stats[5] each update
			// and is reloaded from stats[7] when it reaches 0 or less. With stats[3]=10 and
			// stats[5]=3 it runs 7, 4, 1, -2 and switches off on the fourth update.
			if (stats [SUB_ONE] == 1) {
				
				stats [3] -= stats[5];
				if (stats [3] <= 0) {
					stats [3] = stats[7];
					
					setAnimation( SWITCH_OFF, true);
					
					world.sprites [ stats[8] ].looping = false;
					world.sprites [ stats[8] ].setAnimation(SWITCH_OFF, true);
				}
				
			} else {
				
				// Otherwise switching off needs the same overlap and key as switching on, and the
				// cooldown must have gone below 0.
				if (collidesWithHitBox(world.cache, false) 
				&& GameCanvas.isActionDown(GameCanvas.keyBitFire)
				&& historyCount<0) {
					stats [3] = stats[7];
					
					setAnimation( SWITCH_OFF, true);
					
					world.sprites [ stats[8] ].looping = false;
					world.sprites [ stats[8] ].setAnimation(SWITCH_OFF, true);
				}
			}
		}
	}
	
	/**
	 * Velocity is cleared first, so with no direction key the actor stops; only one axis moves per
	 * call, with up winning over down, down over left, and left over right, and pivot is the step
	 * size. looping is set true only when a key is down.
	 */
	public void updateInputVelocity() {
		velocityX = 0;
		velocityY = 0;
		if (GameCanvas.isActionDown 	(GameCanvas.keyBitUp)
		|| GameCanvas.isKeyDown 	(GameCanvas.keyBitUp)) {
			velocityX =0;
			velocityY = -pivot;
			looping = true;				
		} else if (GameCanvas.isActionDown	(GameCanvas.keyBitDown) 
		|| GameCanvas.isKeyDown		(GameCanvas.keyBitDown)) {
			velocityX=0;
			velocityY=pivot;
			looping = true;
		} else if (GameCanvas.isActionDown	(GameCanvas.keyBitLeft) 
		||GameCanvas.isKeyDown		(GameCanvas.keyBitLeft)) {
			velocityY=0;
			velocityX=-pivot;
			looping = true;
		} else if (GameCanvas.isActionDown	(GameCanvas.keyBitRight) 
		||GameCanvas.isKeyDown		(GameCanvas.keyBitRight)) {
			velocityY=0;
			velocityX=pivot;
			looping = true;
		}
	}
	
	public void updateVelocityFromAngle(){
		int vel_x, vel_y;
		int baseAngle= angle;
		
		// Only one wrap is applied, so angle must lie in -360..719 or the table index goes out of
		// range.
		if ( baseAngle < 0) {
			baseAngle += 360;
		} else if ( baseAngle > 359) {
			baseAngle -= 360;
		}
		
		// Each quadrant maps onto indices 0..89 of the two tables with the signs and the sine and
		// cosine roles swapped; for 120 the second branch reads index 30 and gives a negative
		// vel_x and a negative vel_y.
		if ( baseAngle >= 0 && baseAngle < 90)
		{
			vel_x = speed*GameConstants.COS_TABLE[baseAngle];
			vel_y = -speed*GameConstants.SIN_TABLE[baseAngle];
		}
		else if ( baseAngle >= 90 && baseAngle < 180)
		{
			vel_x = -speed*GameConstants.SIN_TABLE[baseAngle-90];
			vel_y = -speed*GameConstants.COS_TABLE[baseAngle-90];
		}
		else if ( baseAngle >= 180 && baseAngle < 270)
		{
			vel_x = -speed*GameConstants.COS_TABLE[baseAngle-180];
			vel_y = speed*GameConstants.SIN_TABLE[baseAngle-180];
		}
		else
		{
			vel_x = speed*GameConstants.SIN_TABLE[baseAngle-270];
			vel_y = speed*GameConstants.COS_TABLE[baseAngle-270];
		}
		// The shift is arithmetic and rounds toward negative infinity, so a negative product can
		// lose one more unit than its positive mirror: 1500 >> 10 is 1 but -1500 >> 10 is -2.
		velocityX = vel_x >> 10;
		velocityY = vel_y >> 10;
	}

	public void advanceMotion(){
		// The addition binds before the shift, so baseX is moved up 12 bits to share the product's
		// scale and the whole sum is shifted back; a sine value of 2048 with orbitX 40 and baseX
		// 100 gives (81920 + 409600) >> 12 = 120. X uses sine and Y uses cosine.
		posX = Tools.sinFine( angle ) * orbitX + (baseX << 12) >> 12;  
		posY = Tools.cosFine( angle ) * orbitY + (baseY << 12) >> 12;  
		
		// Radius and angle grow after the position is computed, so each call places the actor with
		// the values from the previous call.
		orbitX+=orbitRadiusStep;
		orbitY+=orbitRadiusStep;
		angle+=orbitAngleStep;
	}
	/**
	 * A map cell holding 0 blocks. The hit box is pushed out of blocking cells on the x axis first
	 * and then on the y axis, and the result is true only when a corner slide below moved the
	 * actor; a plain snap returns false.
	 */
	public boolean resolveTileCollision(){
		int rightX;
		int rightY;
		boolean resolved = false;
		boolean hit=false;
		
		int mask = TILE_FLAG_NONE;
		
		int leftX=posX + hitBox[0];
		int leftY = posY + hitBox[1];
		rightX = posX + hitBox[2];
		rightY = posY + hitBox[3];
		
		// fast movement: start the box from the previous position
		if ( velocityX > world.map.tileWidth) {
			// Stretching the box back to savedX makes the scan cover every tile crossed in a step
			// longer than a tile, so a one-tile wall cannot be jumped over.
			leftX= savedX + hitBox[0];
		} else if ( velocityX < -world.map.tileWidth) {
			rightX= savedX + hitBox[2];
		}
		if (velocityY > world.map.tileWidth){
			leftY= savedY + hitBox[1];
		} else if (velocityY < -world.map.tileWidth){
			rightY = savedY + hitBox[3];
		}

		// With tileWidth 16, a box from x 35 to 50 covers cells 2..3; the clamps below turn a
		// negative or past-the-edge cell into the map's border cell.
		int nCellX = leftX / world.map.tileWidth;
		int nCellY = leftY / world.map.tileHeight;
		
		int nCellEX =rightX / world.map.tileWidth;
		int nCellEY = rightY / world.map.tileHeight;
		
		nCellX = Tools.clampInt( nCellX, 0, world.map.mapColumns -1 );
		nCellEX = Tools.clampInt( nCellEX, 0, world.map.mapColumns-1);
		nCellY = Tools.clampInt( nCellY, 0, world.map.mapRows -1 );
		nCellEY = Tools.clampInt( nCellEY, 0, world.map.mapRows-1);

		if( this.velocityX>0 )
		{
			for( int nX = nCellX; nX <= nCellEX; nX++ )
			{
				for( int nY = nCellY; nY <= nCellEY; nY++ )
				{
					if( world.map.shadeItem.cells[ world.map.mapColumns * nY + nX ] == 0 ) 
					{
						// Tile nX covers pixels tileWidth*nX to tileWidth*nX+tileWidth-1, so with
						// 16-pixel tiles, nX 5 and hitBox[2] 12 this gives posX 67 and a right
						// edge at 79, the last pixel before the wall.
						posX = world.map.tileWidth * nX - hitBox[2] - 1;
						mask|= BLOCKED_RIGHT;
						hit=true;
						break;
					}
				}
				if (hit) {
					break;
				}
			}
		}
		else if( this.velocityX<0 )
		{
			for( int nX = nCellEX; nX >= nCellX; nX-- )
			{
				for( int nY = nCellY; nY <= nCellEY; nY++ )
				{
					if( world.map.shadeItem.cells[ world.map.mapColumns * nY + nX ] == 0 )
					{
						// The left edge lands on the wall's first free pixel to the right, so no
						// -1 is needed here: nX 2, tileWidth 16 and hitBox[0] 4 give posX 44 and a
						// left edge at 48.
						posX = ( nX + 1 ) * world.map.tileWidth - hitBox[0];
						mask |= BLOCKED_LEFT;
						hit=true;
						break;
					}
				}
				if (hit) {
					break;
				}
			}
		}

		// The vertical pass tests the columns the box covers after a horizontal snap.
		int nColX = nCellX;
		int nColEX = nCellEX;
		if (hit) {
			nColX = Tools.clampInt( ( posX + hitBox[0] ) / world.map.tileWidth, 0, world.map.mapColumns -1 );
			nColEX = Tools.clampInt( ( posX + hitBox[2] ) / world.map.tileWidth, 0, world.map.mapColumns -1 );
			// hit is reused as the vertical loop's break flag, while mask keeps the horizontal
			// result.
			hit = false;
		}
		if( this.velocityY>0 )
		{
			// The first blocking row nearest the start side wins.
			for( int nY = nCellY; nY <= nCellEY; nY++ )
			{
				for( int nX = nColX; nX <= nColEX; nX++ )
				{
					if( world.map.shadeItem.cells[ world.map.mapColumns * nY + nX ] == 0 )
					{
						// With tileHeight 16, nY 6 and hitBox[3] 20 the actor stops at posY 75
						// with its bottom edge on pixel 95.
						this.posY = world.map.tileHeight * nY - hitBox[3] - 1;
						mask |= BLOCKED_DOWN;
						hit=true;
						break;
					}
				}
				if (hit) {
					break;
				}
			}
		}
		else if( this.velocityY<0 )
		{
			for( int nY = nCellEY; nY >= nCellY; nY-- )
			{
				for( int nX = nColX; nX <= nColEX; nX++ )
				{
					if( world.map.shadeItem.cells[ world.map.mapColumns * nY + nX ] == 0 )
					{
						// Places the top edge on the first pixel below the blocking row.
						posY = ( nY + 1 ) * world.map.tileHeight - hitBox[1];
						mask|= BLOCKED_UP;
						hit=true;
						break;
					}
				}
				if (hit) {
					break;
				}
			}
		}
		// The corner cells are read from the box's cell range before any snap. A cell of -1, or 8
		// for team 0, or 9 for team 2, counts as open; the actor then slides toward it by pivot
		// minus the distance already moved on the other axis, and the first slide that applies
		// ends the method, checked in the order left, right, up, down.
		int nTile;
		// slide around corner tiles depending on the blocked direction
		if( ( mask & BLOCKED_LEFT )!=0  )
		{
			// leftTop
			nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellY + nCellX ];
			if( nTile==-1 || (team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ))
			{
				// With pivot 8 and 3 pixels of horizontal movement before the wall, posY rises by
				// 5; the max keeps the bottom edge from going above the last pixel of the top row.
				this.posY -= pivot - Math.abs( this.posX - this.savedX );
				this.posY = Math.max(( nCellY + 1 ) * world.map.tileHeight - hitBox[3] - 1, this.posY);
				return true;
			}
			// leftBottom
			nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellEY + nCellX ];
			if( nTile==-1 || ( team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ))
			{
				// The min keeps the top edge from going below one pixel under the top of the
				// bottom row.
				this.posY += pivot - Math.abs( this.posX - this.savedX );
				this.posY = Math.min(world.map.tileHeight * nCellEY - hitBox[1] + 1, this.posY); 
				return true;
			}
		} 
		if( ( mask & BLOCKED_RIGHT)!=0 )
		{
			// rightTop
			nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellY + nCellEX ];
			if( nTile==-1 || ( team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ))
			{
				this.posY -= pivot - Math.abs( this.posX - this.savedX );
				this.posY = Math.max(( nCellY + 1 ) * world.map.tileHeight - hitBox[3] - 1, this.posY);
				return true;
			}
			// rightBottom
			nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellEY + nCellEX ];
			if( nTile==-1 || ( team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ))
			{
				this.posY += pivot - Math.abs( this.posX - this.savedX );
				this.posY = Math.min(world.map.tileHeight * nCellEY - hitBox[1] + 1, this.posY);
				return true;
			}
		} 
		if( ( mask & BLOCKED_UP)!=0)
		{
			// leftTop
			nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellY + nCellX ];
			if( nTile==-1 || ( team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ) )
			{
				// The max keeps the right edge from going left of the last pixel of the left
				// column.
				this.posX -= pivot - Math.abs( this.posY - this.savedY );
				this.posX = Math.max(this.posX, (nCellX + 1) * world.map.tileWidth - hitBox[2] - 1);
				return true;
			}
			// rightTop
			nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellY + nCellEX ];
			if( nTile==-1 || ( team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ))
			{
				this.posX += pivot - Math.abs( this.posY - this.savedY );
				// The min keeps the left edge from going right of one pixel past the start of the
				// right column.
				this.posX = Math.min(this.posX, world.map.tileWidth * nCellEX - hitBox[0] + 1);
				return true;
			}
		}
		if( ( mask & BLOCKED_DOWN ) !=0 )
		{
			// leftBottom
			nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellEY + nCellX ];
			if( nTile==-1 || ( team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ))
			{
				this.posX -= pivot - Math.abs( this.posY - this.savedY ); 
				this.posX = Math.max(this.posX, (nCellX + 1) * world.map.tileWidth - hitBox[2] - 1);
				resolved = true;
			}
			else
			{
				// rightBottom
				nTile = world.map.shadeItem.cells[ world.map.mapColumns * nCellEY + nCellEX ];
				if( nTile==-1 || ( team == 0 && nTile == 8 ) || ( team == 2 && nTile == 9 ))
				{
					this.posX += pivot - Math.abs( this.posY - this.savedY );
					this.posX = Math.min(this.posX, world.map.tileWidth * nCellEX - hitBox[0] + 1);
					resolved = true;
				}
			}
		} 
		return resolved;
		
	}
	public void unload(){
		// world.tiles slots are shared by every actor that loaded the same id through
		// loadFrameSet, so this releases the set for all of them, and the next loadFrameSet with
		// that id loads it again.
		world.tiles[super.typeId].release();
		world.tiles[super.typeId]=null;
	}
	public void hide(){
		// Moves the actor far off the map rather than changing visible.
		setPosition(-10000,-10000);
	}
	public int getAnimationLength(){
		int wait=0;
		// Sums bits 10..15 of each entry of the current animation's sequence, each worth 0..63; an
		// entry of 0x1C05 adds 7.
		for (int b=0;b<frames.frameSequences[animation].length;b++){
			wait+=(frames.frameSequences[ animation ][b]&0xFFFF) >> 10;
		}
		return wait; 
	}
	void reset() {
		
	}
	
	public int aimAt( Actor target) 
	{
		angle = GameConstants.computeAngle(posX, posY, target.posX, target.posY);
		return angle;
	}
	@Override
	public Object copy(Sprite sprite){
		// Only Sprite fields are carried over, and the Actor fields of the new object keep their
		// defaults; frames is shared by reference, while hitBox, attackBox and stats get new
		// arrays so edits to the copy leave the source alone. All three arrays must be non-null.
		Sprite sp=new Actor();
		sp.scene=sprite.scene;
		sp.typeId=sprite.typeId;
		sp.frames=sprite.frames;
		sp.animation=sprite.animation;
		sp.prevAnimation=sprite.prevAnimation;
		sp.frameIndex=sprite.frameIndex;
		sp.imageIndex=sprite.imageIndex;
		sp.frameTicks=sprite.frameTicks;
		sp.looping=sprite.looping;
		sp.animEnded=sprite.animEnded;
		sp.drawLayer=sprite.drawLayer;
		sp.team=sprite.team;
		sp.flags=sprite.flags;
		sp.mirrorX=sprite.mirrorX;
		sp.mirrorY=sprite.mirrorY;
		sp.visible=sprite.visible;
		sp.animating=sprite.animating;
		sp.onScreen=sprite.onScreen;
		sp.stopAtEnd=sprite.stopAtEnd;
		sp.screenRelative=sprite.screenRelative;
		sp.posX=sprite.posX;
		sp.posY=sprite.posY;
		sp.velocityX=sprite.velocityX;
		sp.velocityY=sprite.velocityY;
		sp.pivot=sprite.pivot;
		sp.hitBox = new short[sprite.hitBox.length];
		System.arraycopy(sprite.hitBox, 0, sp.hitBox, 0, sprite.hitBox.length);
		sp.attackBox = new short[sprite.attackBox.length];
		System.arraycopy(sprite.attackBox, 0, sp.attackBox, 0, sprite.attackBox.length);
		sp.stats = new short[sprite.stats.length];
		System.arraycopy(sprite.stats, 0, sp.stats, 0, sprite.stats.length);
		return sp;
	}

	@Override
	public void updateLogic() {
		// Read before the flag test below, so when this actor takes over world.cache, sPlayer
		// still holds the previous cache until the next updateLogic call.
		sPlayer = (HeroActor) world.cache;
		
		if ( (flags & 0x20) !=0 ) {
			
			world.cache = this;
			world.focus= this;
			
			// pivot is the step size used by updateInputVelocity and by the corner slides in
			// resolveTileCollision.
			pivot = 8;
		}
		
		if ((flags & 0x800) != 0 || (flags & 0x1000) != 0 || (flags & 0x4000) != 0 || (flags & 0x8000) == 0) {
			
		}
		
	}
	
	/**
	 * Parts copy drawLayer only when they are allocated.
	 */
	public void allocateParts(int count) {
		// Replaces any earlier parts; setPartAnim indexes this array, so it must be allocated
		// first with a count above the index used.
		parts = new Sentry [ count ];
		int i= parts.length;
		while ( --i > -1) {
			parts[i] = new Sentry(world);
			parts[i].drawLayer 	= drawLayer;
			
		}
	}
	
	public void setBaseOffset(int x,  int y) {
		baseX = x;
		baseY = y;
	}
	
	public void playDirectionalAnim(int up, int down, int run) {
		
		// Out-of-range angles, negative or 360 and above, fall through to the last branch together
		// with angles up to 45 and over 315; 180 plays run mirrored.
		if (angle > 45 && angle <= 135) {
			setMirrorX(false);
			setAnimation( up, false);
		} else if (angle > 135 && angle <= 225) {
			setMirrorX(true);
			setAnimation( run, false);
		} else if (angle > 225 && angle <= 315){
			setMirrorX(false);
			setAnimation( down, false);
		} else {
			setMirrorX(false);
			setAnimation( run, false);
		}
		
	}
	
	public void setOrbit(int radiusX, int radiusY, int radiusStep, int angleStep){
		orbitX = radiusX;
		orbitY = radiusY;
		orbitRadiusStep 	= radiusStep;
		orbitAngleStep 	= angleStep;
	}
	
	
	public void setPartAnim(int i, int delayTicks, int anim, int x, int y) { 
		parts[i] .setPosition ( x, y );
		parts[i] .setAnimating( true );
		parts[i] .setDelayTicks(delayTicks);
		parts[i] .setAnimation( anim, false);
	}
	
	@Override
	public void setMove(int mode, int v0, int v1, int v2, int v3, int v4, int end) {
		super.setMove( mode, v0, v1, v2, v3, v4, end);
	}
	
	public void spawnParts(int count, 
							int radius, 
							int radiusStep,
							int angleStep,
							int delayTicks,
							int mode,
							int effectId,
							int anim,
							int pauseStep) {
		
		// Each ring point is a triple: [i*3+1] and [i*3+0] are passed to placeSprite in that
		// order, and [i*3+2] becomes the part's starting angle.
		int[]ring=GameConstants.buildRingPoints(sPlayer.posX, sPlayer.posY, radius, count);
		
		Sentry[] sentry = new Sentry [count];
		int i= sentry.length;
		
		while (  --i > -1) {
			
			// Parts are filled from the highest index down; if findEffect returns null, the method
			// stops and the higher-index parts already placed stay active.
			sentry[i] = (Sentry)world.findEffect( effectId );
			
			if(sentry[i] == null){
				return;
			}
			sentry[i].setDelayTicks( delayTicks );
			world.placeSprite (((Sprite)sentry[i]), anim, ring[i*3+1], ring[i*3+0]);
			sentry[i].setAngle( ring[i*3+2]);
			// Each part orbits the player's position as it is now, not as the player moves later.
			sentry[i].setBaseOffset( sPlayer.posX, sPlayer.posY);

			sentry[i].setSize( radius, radiusStep, angleStep);
			sentry[i].setAction( Sentry.ACTION_ORBIT);
			sentry[i].setMode( mode);
			// Each index waits i*pauseStep frames, so the parts start one after another.
			sentry[i].setPauseFrames( i * pauseStep );
			sentry[i].drawLayer 	= drawLayer;
			
			sentry[i].setAttackPower( attackPower );		
			
		}
		
	}
	
	public void spawnPartsFrom(int count, 
			int radius, 
			int radiusStep,
			int angleStep,
			int delayTicks,
			int mode,
			int effectId,
			int anim,
			int pauseStep,
			int power) {
		
		// Works like spawnParts, except that power, not this actor's attackPower, is given to
		// every part.
		int[]ring=GameConstants.buildRingPoints(sPlayer.posX, sPlayer.posY, radius, count);
		
		Sentry[] sentry = new Sentry [count];
		int i= sentry.length;
		
		while (  --i > -1) {
			
			sentry[i] = (Sentry)world.findEffect(effectId);
			
			if(sentry[i] == null){
				return;
			}
			sentry[i].setDelayTicks(delayTicks);
			world.placeSprite (((Sprite)sentry[i]), anim, ring[i*3+1], ring[i*3+0]);
			sentry[i].setAngle( ring[i*3+2]);
			sentry[i].setBaseOffset( sPlayer.posX, sPlayer.posY);

			sentry[i].setSize( radius, radiusStep, angleStep);
			sentry[i].setAction( Sentry.ACTION_ORBIT);
			sentry[i].setMode( mode);
			sentry[i].setPauseFrames( i * pauseStep );
			sentry[i].drawLayer 	= drawLayer;
			
			sentry[i].setAttackPower( power );		
			
		}
		
	}
	
	final void setFrameAt(int x, int y, int anim, boolean force) {
		setPosition (x, y);
		setAnimation (animation, force);
	}
	@Override
	public void setAnimation(int anim,  boolean force) {
		super.setAnimation(anim, force);
		
	}
	public void setPositionFrom(short[] point) {
		this.posX = point[0];
		this.posY = point[1];
	}
	/**
	 * Draws the current frame before stepping, so each call shows the frame that the previous call
	 * advanced to.
	 */
	public void drawAndAdvance( TranslatedGraphics g, int x, int y) {
		super.draw( g, x, y);
		super.nextFrame();
		
	}
	public void drawDebugBox(TranslatedGraphics g) {
		if (hitBox.length > 0) {
			// hitBox holds corners, so width and height are their differences; subtracting
			// world.viewX and viewY turns map coordinates into screen coordinates.
			int xs = hitBox[0] - world.viewX;
			g.drawRectColored(
					posX + xs,
					posY + hitBox[1] - world.viewY,
					hitBox[2] - hitBox[0],
					hitBox[3] - hitBox[1],
					0xFFFF00);
		}
	}
	
	public void setStruck(boolean struck) {
		this.struck = struck;
	}
	/**
	 * hitBoxOffsets is static and shared by all actors. Its [2] and [3] are width and height,
	 * while the other sprite's hitBox holds corners. With ignoreTeam false, only a sprite on the
	 * same team can hit.
	 */
	public boolean collidesWith (Actor sprite, boolean ignoreTeam) {
		boolean hit = false;
		if (sprite != null) {
			int x = posX + hitBoxOffsets[0];
			int y = posY + hitBoxOffsets[1];
			if (ignoreTeam) {
				if (
				Tools.rectsOverlap( 
					x,
					y, 
					x + hitBoxOffsets[2],
					y + hitBoxOffsets[3],
					sprite.posX + sprite.hitBox[0],
					sprite.posY + sprite.hitBox[1], 
					sprite.posX + sprite.hitBox[2],
					sprite.posY + sprite.hitBox[3]
				)) {
					hit = true;
				}
			} else {
				if (
						team == sprite.team &&
						Tools.rectsOverlap( 
								x,
								y, 
								x + hitBoxOffsets[2],
								y + hitBoxOffsets[3],
								sprite.posX + sprite.hitBox[0],
								sprite.posY + sprite.hitBox[1], 
								sprite.posX + sprite.hitBox[2],
								sprite.posY + sprite.hitBox[3]
							)) {
					hit = true;
				}
			}
		}
			return hit;
	}

	@Override
	public void updateVisuals() {
		// The cache actor is skipped. The flags are checked in the order 0x800, 0x1000, 0x2000,
		// 0x8000 and only the first one set picks a handler; onAfterMove, onHit and onAirborne are
		// empty in this class, so here only 0x8000 does anything, through updateBehavior.
		if (this != world.cache) {
			this.checkCollisions();
			
			if ( (flags & 0x800)!=0) {
				onAfterMove();
			} else if ( (flags & 0x1000) !=0) {
				onHit();
			} else if ( (flags & 0x2000)!=0) {
				onAirborne();
			} else if ( (flags & 0x8000)!=0) {
				updateBehavior();
			}
		}
	}
	public void setStriking( boolean striking)
	{
		this.striking = striking;
	}
	
	public void setSpeed(  int speed) {
		this.speed = speed;
	}
	
	public void setAngle(int angle) {
		this.angle = angle;
	}
	
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	
	public void onAfterMove() {
		
	}
	public void setAttacking(boolean attacking) {
		this.attacking = attacking;
	}

	public void setVelocity(int vx, int vy) {
		velocityX = vx;
		velocityY = vy;
	}
	public void onHit() {
		
	}
	public void setAngleAndSpeed(int angle, int speed) {
		setAngle( angle );
		setSpeed ( speed );
		
	}
	
	final void loadFrameSet(int id, int effect) {
		
		// A cached set is reused by reference, so every actor with this id shares one frames
		// object.
		if (world.tiles[ id ] != null) {
			frames = null;
			frames = world.tiles[ id ];
		} else {
			try {
				frames=null;
				// If loadTileAt throws, frames stays null and null is stored in the slot; if only
				// loadImage throws, the set is still cached. typeId is set in every case.
				frames = ( world.loadTileAt(id, effect) );
				frames.loadImage();
			} catch (IOException e) { e.printStackTrace(); }
			world.tiles[id] = frames;
		}
		super.typeId = (short) (id);
	}
	
	@Override
	protected void onHide() {
		// Reports with code 10, as onStop does with 11 and onAnimationEnd with 9.
		world.triggerFrom ( super.typeId, spriteIndex, animation, 10);
	}
	
	@Override
	protected void onStop() {
		world.triggerFrom ( super.typeId, spriteIndex, animation, 11);
	}
	
	public void playDirectionalAnimAlt(int run, int up, int down) {
		
		// Uses the same angle ranges as playDirectionalAnim, but with fixed animation indices: 0
		// for the upper range, 2 for the side ranges and 1 for the lower range.
		if (angle > 45 && angle <= 135) {
			setMirrorX(false);
			setAnimation(SUB_ZERO, false);
		} else if (angle > 135 && angle <= 225) {
			setMirrorX(true);
			setAnimation(SUB_TWO, false);
		} else if (angle > 225 && angle <= 315){
			setMirrorX(false);
			setAnimation(SUB_ONE,  false);
		} else {
			setMirrorX(false);
			setAnimation(SUB_TWO,  false);
		}
		
	}
	
	public void spawnPartsAlt(int count, 
			int radius, 
			int radiusStep,
			int angleStep,
			int delayTicks,
			int mode,
			int effectId,
			int anim,
			int pauseStep) {
		
		int[]ring=GameConstants.buildRingPoints(sPlayer.posX, sPlayer.posY, radius, count);
		
		Sentry[] sentry = new Sentry [count];
		int i= sentry.length;
		
		while (  --i > -1) {
			
			// Every part is taken from effect 23 and then given the frame set for effectId, which
			// loadFrameSet shares through world.tiles; unlike the other spawn methods, no attack
			// power is set.
			sentry[i] = (Sentry)world.findEffect(23);
			
			if(sentry[i] == null){
				return;
			}
			sentry[i].loadFrameSet(effectId, 0);
			
			sentry[i].setDelayTicks(delayTicks);
			world.placeSprite (((Sprite)sentry[i]), anim, ring[i*3+1], ring[i*3+0]);
			sentry[i].setAngle( ring[i*3+2]);
			sentry[i].setBaseOffset( sPlayer.posX, sPlayer.posY);

			sentry[i].setSize( radius, radiusStep, angleStep);
			sentry[i].setAction( Sentry.ACTION_ORBIT);
			sentry[i].setMode( mode);
			sentry[i].setPauseFrames( i * pauseStep );
			sentry[i].drawLayer 	= drawLayer;
			
		}
		
		// Marks the part that starts last: index 0 when all start together, otherwise the highest
		// index, which has the longest pause. count must be at least 1.
		if (pauseStep == 0) {
			sentry[0].spawnPending = true;
		} else {
			sentry[sentry.length - 1].spawnPending = true;
		}
		
	}
	
	public void drawIfFlagged(TranslatedGraphics g) {
		if (attacking) {
			// Draws only while attacking; the shared hitBoxOffsets holds width and height, so they
			// are passed straight through, unlike the corners in drawDebugBox.
			int xs = hitBoxOffsets[0] - world.viewX;
			g.drawRectColored(
					posX + xs,
					posY + hitBoxOffsets[1] - world.viewY,
					hitBoxOffsets[2],
					hitBoxOffsets[3],
					0xFFFF00);
		}
	}
	
	@Override
	public void draw(TranslatedGraphics g, int x, int y) {
		super.draw(g, x, y);
		
	}
	/**
	 * The other sprite's box is stretched 30 pixels up and 30 down, so vertical overlap is found
	 * sooner than horizontal; a null sprite gives false.
	 */
	public boolean collidesWithHitBox (Actor sprite, boolean ignoreTeam) {
		boolean hit = false;
		if (sprite != null) {
			if (ignoreTeam) {
				if (
					Tools.rectsOverlap( 
						posX + getLeftOffset(),
						posY + getTopOffset(), 
						posX + getRightOffset(),
						posY + getBottomOffset(),
						sprite.posX + sprite.hitBox[0],
						sprite.posY + sprite.hitBox[1] - 30,
						sprite.posX + sprite.hitBox[2],
						sprite.posY + sprite.hitBox[3] + 30
					)) {
					hit = true;
				}
			} else {
				if (
					team == sprite.team &&
					Tools.rectsOverlap( 
						posX + getLeftOffset(),
						posY + getTopOffset(), 
						posX + getRightOffset(),
						posY + getBottomOffset(),
						sprite.posX + sprite.hitBox[0],
						sprite.posY + sprite.hitBox[1] - 30,
						sprite.posX + sprite.hitBox[2],
						sprite.posY + sprite.hitBox[3] + 30
					)) {
					hit = true;
				}
			}
		}
		return hit;
	}
	@Override
	public void release() {
	}
	
	@Override
	protected void onAnimationEnd() {
		world.triggerFrom ( super.typeId, spriteIndex, animation, 9);
	}
	
	public void onAirborne()
	{
	}
	public void checkCollisions()
	{
		// ignoreTeam is true for every test here, so teams do not matter.
		if( collidesWithHitBox(world.cache, true ) )
		{
			// The trigger fields must be set before onTrigger, which is given only the code. Codes
			// 4 and 5 are against the cache actor, and 6 and 7 are against other 0x100 actors.
			world.triggerTypeId = super.typeId;
			world.triggerSpriteIndex = spriteIndex;
			world.triggerAnimation = animation;
			world.onTrigger( 4 );
		}
		if( collidesWithAttack(world.cache, true ) )
		{
			world.triggerTypeId = super.typeId;
			world.triggerSpriteIndex = spriteIndex;
			world.triggerAnimation = animation;
			world.onTrigger( 5 );
		}
		if((flags & 0x100) !=0 )
		{
			// Each other actor counts only if it is non-null, animating and flagged 0x100; both
			// tests run for each one, so one pair can raise codes 6 and 7 in the same call, and if
			// the other actor also runs checkCollisions the pair is reported again from its side.
			for (int a=0; a<world.animCount;a++)
			{
				if(world.animList[a]!=null)
				{
					if((world.animList[a].animating) 
							&&((world.animList[a].flags & 0x100) !=0) 
							&&world.animList[a]!=this)
					{
						if( collidesWithHitBox(world.animList[a], true ) )
						{
							world.triggerTypeId = super.typeId;
							world.triggerSpriteIndex = spriteIndex;
							world.triggerAnimation = animation;
							// The other* fields identify the other actor in the pair.
							world.otherTypeId = world.animList[a].typeId;
							world.otherSpriteIndex = world.animList[a].spriteIndex;
							world.otherAnimation = world.animList[a].animation;
							world.onTrigger( 6 );
						}
						if( collidesWithAttack(world.animList[a], true ) )
						{
							world.triggerTypeId = super.typeId;
							world.triggerSpriteIndex = spriteIndex;
							world.triggerAnimation = animation;
							world.otherTypeId = world.animList[a].typeId;
							world.otherSpriteIndex = world.animList[a].spriteIndex;
							world.otherAnimation = world.animList[a].animation;
							world.onTrigger( 7 );
						}
					}
				}
			}
		}

	}

}
