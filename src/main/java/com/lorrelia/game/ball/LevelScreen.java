/*
 * Runs one level of a ball-chain shooter: the constructor fixes the screen-to-game scaling, and
 * loadLevel parses a binary level file into tracks, ball chains, sprites, tunnels, the shooter's
 * path, an optional monster and a bonus rectangle. update moves a small state machine: State 1
 * plays the intro sparkles until they pass a track's end, State 2 runs play, and State 3 is pause.
 * During play, updateProgress sets chain speeds, detects a breach or a cleared level and refills
 * chains until the scoreboard quota is met. Any open dialog freezes update and takes touches, and
 * its button ids come back through onCommand. The static fields LevelNo, gameHeight, bannerHeight
 * and gameWidth are shared with other classes.
 */
package com.lorrelia.game.ball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.lorrelia.game.base.Button;
import com.lorrelia.game.base.DialogLayer;
import com.lorrelia.game.base.DialogListener;
import com.lorrelia.game.base.GameUtil;
import com.lorrelia.game.base.GameView;
import com.lorrelia.game.base.PopupDialog;
import com.lorrelia.game.base.PrefsStore;
import com.lorrelia.game.base.Screen;
import com.lorrelia.game.base.SoundManager;
import com.lorrelia.game.zuma10.R;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public final class LevelScreen extends Screen implements DialogListener {
	/**
	 * Used three ways: as the paused value of State, as the hud state that opens the pause menu,
	 * and as the dialog type of the pause menu.
	 */
	private static final int PAUSE = 3;
	
	/**
	 * 1 is the intro spawn, 2 is play and 3 is paused; pause saves the previous value in
	 * pauseState so resumeGame can restore it.
	 */
	private int State = 1;
	/**
	 * Read by loadLevel for the file name, the music and the preference keys; command 11 caps it
	 * at 60.
	 */
	public static int LevelNo = 1;
	
	/**
	 * breached is set once a chain head runs more than 8 units past its track end. finished is
	 * reused, first for the end of the clear sweep and then for all balls leaving the track after
	 * a breach. stopping turns true once the intro roll has slowed to baseSpeed.
	 */
	private boolean breached;
	private boolean finished;
	private boolean stopping;
	private boolean cleared;
	
	private BallChain[] chains;
	private Track[] paths;
	private Target[] endMarkers;
	private BitmapStamp[] sprites;
	
	private BallAssets assets = new BallAssets();
	private Scoreboard scoreboard = new Scoreboard(assets);
	private Shooter shooter; 
	private List<Projectile> projectiles = new ArrayList<Projectile>();
	private Button hud;
	private PopupDialog dialog;
	private DialogLayer dialogLayer;
	private Paint fillPaint = new Paint();
	
	/**
	 * Counts unpaused updates; it rate-limits shots through lastShot and times the dead-monster
	 * bursts.
	 */
	private int tick;
	/**
	 * sprites before backSpriteQty are drawn under the balls, those up to coverSpriteEnd over
	 * tunnel balls only, and the rest over everything.
	 */
	private int backSpriteQty;
	private int coverSpriteEnd;
	
	private int pauseState;
	private boolean dragging;
	private int spawnRow;
	private int lastShot;
	private int sweepStep;
	
	private int ballCount;
	private Rect bonusRect;
	
	/**
	 * Chain speed in normal play; loadLevel sets it to LevelNo/4+32, so level 10 gives 34.
	 */
	private int baseSpeed;

	/**
	 * Output buffer for Track.getPoint: x, y, and a third value that loadLevel hands to Target.
	 */
	private double pose[] = new double[3];
	/**
	 * Sub-steps per tick in advanceProjectile, so collisions are tested along the path and not
	 * only at the endpoint.
	 */
	private byte projectileSteps = 9;
	
	private Bitmap background;
	private List<SheetAnimation> glowEffects = new ArrayList<SheetAnimation>();
	private List<SlideAnimation> burstEffects = new ArrayList<SlideAnimation>(32);
	
	/**
	 * Level files use a 580-unit-tall layout; this many units are cut from the top so the layout
	 * is centred in gameHeight.
	 */
	private int yOffset;
	
	/**
	 * Screen pixels per source row of the background image; sprites are scaled by it vertically so
	 * they match the cropped background.
	 */
	private float backgroundScale;
	private String title;
	private int titleShift;
	public static int gameHeight;
	static int bannerHeight;
	/**
	 * Preference key prefixes: BS+level stores the best score, and LV stores the highest unlocked
	 * level.
	 */
	private static final String BS = "bs";
	private static final String LV = "lv";
	
	public LevelScreen(GameView g) {
		super(g);
		fillPaint.setColor(0xff000000);
		dialogLayer = new DialogLayer();
		bannerHeight = (int)(50*GameUtil.density);
		final int h = screenHeight-bannerHeight;
		visible = true;
		// scale to fit screen width
		scaleX = screenWidth*1f/gameWidth;
		float fitHeight=h/scaleX;
		// Clamps the logical height to 500..580. For example, a 720-px-wide screen gives scaleX 2,
		// and h=1200 gives fitHeight 600, so gameHeight is 580 and yOffset is 0; fitHeight 540
		// gives yOffset 20.
		if(fitHeight<500) {
			gameHeight=500;
			yOffset=(580-gameHeight)>>1;
		}
		else if(fitHeight>580) {
			gameHeight=580;
			yOffset=0;
		}
		else {
			gameHeight= (int) Math.ceil(fitHeight);
			yOffset=(580-gameHeight)>>1;
		}
		// visible height > 500
		scaleY=h*1f/gameHeight;
		
		matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		// The translate comes after the scale, so the shift is in screen pixels and the game area
		// starts just below the banner.
		matrix.postTranslate(0, bannerHeight);
		
		// The hud button's state is also the command it sends, because onItemClicked forwards
		// hud.getState() to onCommand.
		hud = new Button(999, null, null, 0, gameHeight-48, null);
		setHudState((byte) PAUSE);
		addItem(hud);
		assets.loadAll();
		
		loadLevel();
	}
	
	private void setHudState(byte state) {
		// Returns early so the same bitmap is not loaded again.
		if(hud.getState()==state) return;
		hud.setState(state);
		switch(state) {
		case PAUSE:
			hud.setImage(GameUtil.loadBitmap("ui/pause.png"));
			break;
		case 5:
			hud.setImage(GameUtil.loadBitmap("ui/back2.png"));
			break;
		case 6:
			hud.setImage(GameUtil.loadBitmap("ui/ok.png"));
			break;
		}		
	}

	private void showConfirmDialog(String prompt, int yesBtnId) {
		// Dialog type 4; "no" sends command 8, which reopens the pause menu, while "yes" sends the
		// given id.
		dialog = new PopupDialog(dialogLayer, (gameWidth-320)>>1, (gameHeight-348)>>1, 320, 348,
				assets.fonts[6], assets.fonts[5], prompt, 4);
		dialog.setLines(new String[]{"Are you sure?", "You will need to restart", "this level."});
		dialog.setButtons(new String[]{"yes", "no"}, new int[]{yesBtnId, 8});
		dialog.setListener(this);
	}

	/**
	 * Advances projectile& handles collisions. 
	 * @param projectile : projectile to be processed
	 * @return true if projectile hits the monster, the bonus area or a chain, or flies off-screen, otherwise false
	 */
	private boolean advanceProjectile(Projectile projectile) {
		// Returns at the first hit, so a projectile hits at most one thing; the order of tests is
		// monster, then bonus rectangle, then chains.
		for(int k=0; k<projectileSteps; k++) {
			projectile.move();
			int x=projectile.getX();
			int y=projectile.getY();
			if(x<-16||y<-16||x>gameWidth+16||y>gameHeight+16)return true;
			if(monster!=null) {
				if(monster.onHit(x, y)) return true;
			}
			if(bonusRect!=null) {
				if(collides(bonusRect, projectile)) {
					glowEffects.add(new SheetAnimation(assets, projectile.getX(), projectile.getY(), projectile.getColor()));
					SoundManager.play(SoundManager.HIT);
					return true;
				}
			}
			for(int i=0; i<chains.length; i++) {
				BallChain c = chains[i];
				// Each BallChain is a linked list of segments through next, and every segment is
				// tested.
				do {
					if(c.hits(projectile)) {
						SoundManager.play(SoundManager.HIT);
						return true;
					}
					c=c.next;
				}while(c!=null);
			}
		}
		return false;
	}
	
	// true if the projectile is inside the rectangle widened by 16 on one axis
	private static boolean collides(Rect r, Projectile projectile) {
		int x=projectile.getX();
		int y=projectile.getY();
		// Hit area is a cross: the rectangle grown by 16 vertically or by 16 horizontally, with
		// the corners left out. For rect x 0..100, y 0..50, the point (110,25) hits but (110,60)
		// misses.
		if(x>r.left&&x<r.right) {
			return y>r.top-16&&y<r.bottom+16;
		}
		return y>r.top&&y<r.bottom&&x>r.left-16&&x<r.right+16;
	}
	
	private void loadLevel() {
		burstEffects.clear();
		glowEffects.clear();
		scoreboard.reset();
		
		paths=null;
		chains=null;
		endMarkers=null;
		breached = cleared = finished=stopping = false;
		spawnRow=0;
		// Resets all per-level state before the file is read, so retry and next level reuse this
		// path.
		baseSpeed = (LevelNo>>2)+32;
		
		if(background!=null) {
			background.recycle();
			background=null;
		}
		
		DataInputStream in;
		try {
			in = new DataInputStream(context.getAssets().open("lv/"+LevelNo+".sc"));
			// The first byte of the file is read and skipped.
			in.read();
			Bitmap b= Bitmap.createBitmap(screenWidth, screenHeight-bannerHeight, Bitmap.Config.ARGB_8888);
			Canvas c=new Canvas(b);
			c.setDrawFilter(GameUtil.drawFilter);
			Bitmap b2 = GameUtil.loadBitmap("lv/s"+in.readShort()+".jpg");
			// Crops rows to match gameHeight. A 1160-row image with gameHeight 540 gives h=1080,
			// taken from row 40.
			final int h = (int) Math.min(Math.ceil(gameHeight*b2.getHeight()/580f), b2.getHeight());
			int y=(b2.getHeight()-h)>>1;
			c.drawBitmap(b2, new Rect(0, y, b2.getWidth(), y+h), new Rect(0,0,screenWidth, screenHeight-bannerHeight),null);
			backgroundScale=(screenHeight-bannerHeight)*1f/h;
			b2.recycle();
			background=b;
			byte trackQty = in.readByte();
			paths=new Track[trackQty];
			chains = new BallChain[trackQty];
			endMarkers=new Target[trackQty];
			
			int chainLen=0;
			for(int k=0; k<trackQty; k++) {
				short nodeQty = in.readShort();
				Point[] nodes=new Point[nodeQty];
				for(int i=0; i<nodeQty; i++) {
					nodes[i]=new Point(in.readShort(), in.readShort()-yOffset);
				}
				paths[k]=new Track(nodes, LevelNo);
				chains[k] = new BallChain(assets, paths[k], 0);
				// Track positions are in 1/64 units, so length()<<6 asks for the pose at the
				// track's end.
				paths[k].getPoint((int)paths[k].length()<<6, pose);
				// Track 0 always gets an end marker; a later track gets none when its end is near
				// track 0's marker, so shared exits are drawn once.
				if(k==0||!GameUtil.isNear(endMarkers[0].getX(), endMarkers[0].getY(), pose[0], pose[1]))
					endMarkers[k]=new Target(nodes[nodes.length-1], pose[2]);
				chainLen+=paths[k].length();
			}
			// Level 1 with a total track length of 1200 gives 10+100+60 = 170 balls to spawn.
			scoreboard.quota=(int) (Math.pow(LevelNo, 1.1)*10+chainLen/12+60);
			
			backSpriteQty=in.read();
			coverSpriteEnd=in.read();
			sprites=new BitmapStamp[in.read()];
			for(int k=0; k<sprites.length; k++) {
				int spriteNo=in.readShort();
				int x=(int)(in.readShort()*scaleX+0.5);
				int y2=(int)((in.readShort()-yOffset)*scaleY+0.5+bannerHeight);
				Bitmap sprite = GameUtil.loadScaledBitmap("lv/p"+spriteNo+".png", scaleX, backgroundScale);
				sprites[k] = new BitmapStamp(sprite, x, y2);
			}
			
			// Stored as an index into tunnels, which holds three shorts per tunnel, so the first
			// in.read() tunnels are hidden.
			hiddenTunnelEnd=in.read()*3;
			int tunnelQty=in.read();
			tunnels = new short[tunnelQty*3];
			
			int t=0;
			for(int k=0; k<tunnelQty; k++) {
				tunnels[t++]=(short) in.read();
				tunnels[t++]=in.readShort();
				tunnels[t++]=in.readShort();
			}
			
			int pathMode=in.read();
			Point points[]=new Point[in.read()];
			for(int k=0; k<points.length; k++) {
				points[k]=new Point(in.readShort(), in.readShort()-yOffset);
			}
			if(shooter==null) shooter= new Shooter(assets);
			shooter.setReady(false);
			shooter.setPath(points, pathMode);
			
			int endpointQty=in.read();
			if(endpointQty>0) {
				monster = new MonsterSprite(shooter);
				points = new Point[endpointQty];
				for(int k=0; k<points.length; k++) {
					points[k]=new Point(in.readShort(), in.readShort()-yOffset);
				}
				monster.setEndpoints(points);
				// A level with a monster needs half as many balls.
				scoreboard.quota>>=1;
			}
			
			bonusRect=null;
			int bonusQty = in.read();
			// Each record replaces the last, so only the final rectangle is kept.
			for(int k=0; k<bonusQty; k++) {
				int x=in.readShort();
				int y2=in.readShort()-yOffset;
				bonusRect = new Rect(x, y2, x+in.readShort(), y2+in.readShort());
			}
			
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The music changes at levels 6, 14, 24, 36 and 50.
		int song=LevelNo<6?R.raw.s0:
						LevelNo<14?R.raw.s1:LevelNo<24?
							R.raw.s2: LevelNo<36?R.raw.s3:LevelNo<50?R.raw.s4:R.raw.s5;
		SoundManager.playMusic(song);
		State=1;
		title = "level "+ LevelNo;
	}

	private void spawnBalls() {
		int s;
		// very fast spawning on first row
		if(spawnRow==0) {
			while(spawnRow<28) {
				for(int k=0; k<paths.length; k++) {
					paths[k].getPoint(spawnRow*18<<6, pose);
					SlideAnimation slideAnimation = new SlideAnimation(assets.sparkle, (int)pose[0], (int)pose[1], 7, true);
					burstEffects.add(slideAnimation);
					// Advances earlier rows' animations further: row 0 gets 14 steps and row 27
					// gets one, so the sparkles look like a wave running along the track.
					for(int t=28; t>spawnRow; t-=2) {
						slideAnimation.advance();
					}
				}
				spawnRow++;
			}
		}
		else {
			
			if(spawnRow==30) SoundManager.play(SoundManager.INTRO);
			
			for(int j=0; j<2; j++) {
				s=spawnRow*18;
				for(int k=0; k<paths.length; k++) {
					paths[k].getPoint(s<<6, pose);
					burstEffects.add(new SlideAnimation(assets.sparkle, (int)pose[0], (int)pose[1], 7, true));
					// The sparkle is added before the check; the first track whose row passes its
					// end starts play, and the roll sound starts with it.
					if(s>paths[k].length()) {
						shooter.setReady(true);
						State=2;
						rollStream = SoundManager.loop(SoundManager.ROLL);
						return;
					}
				}
				spawnRow++;
			}
		}
	}
	
	private void showPauseMenu() {
		dialog = new PopupDialog(dialogLayer, (gameWidth-306)>>1, (gameHeight-322)>>1, 306, 322,
				assets.fonts[6], assets.fonts[5], "level "+LevelNo, PAUSE);
		dialog.setMenu(new String[]{"RESUME", "MAIN MENU", "SOUND "+(SoundManager.soundOn?"ON":"OFF")},
				new int[]{100, 101, 102});
		dialog.setListener(this);
		setHudState((byte) 5);
		SoundManager.pauseEffects();
	}

	@Override
	public final void update() {
		// An open dialog freezes every animation, projectile and chain.
		if(dialog!=null) return;
		tick++;
		for(int k=0; k<burstEffects.size(); k++) {
			if(burstEffects.get(k).advance()){
				// k-- makes up for the shift after remove, so no effect is skipped.
				burstEffects.remove(k);
				k--;
			}
		}
		scoreboard.update();
		switch(State) {
		case 1:
			spawnBalls();
			shooter.update();
			shooter.nextPoint();
			return;
		case 2:
			if(breached) {
				shooter.advanceSpin();
			}
			else if(cleared) {
				// The sweep acts on every other tick; sweepStep grows by one each tick.
				if(!finished && sweepStep++ % 2==0) {
					finished = true;
					for(int k=0; k<paths.length; k++) {
						// Start position plus 32 units per sweepStep plus 6 units, in 1/64 units;
						// finished stays true only once every track is within 12 units of its end.
						int d = paths[k].startPos + (sweepStep<<11) +384;
						if((d>>6) < paths[k].length()-12) {
							paths[k].getPoint(d, pose);
							SlideAnimation slideAnimation = new SlideAnimation(assets.burst, (int)pose[0], (int)pose[1], 9, false);
							burstEffects.add(slideAnimation);
							scoreboard.addBonus((int)pose[0], (int)pose[1]-20);
							finished = false;
							SoundManager.play(SoundManager.BONUS);
						}
					}
					if(finished) {
						scoreboard.finish();
						// The best score is kept per level under BS+LevelNo and is only raised.
						int bestScore = PrefsStore.getInt(BS+LevelNo, 0);
						if(scoreboard.score>bestScore) {
							bestScore = scoreboard.score;
							PrefsStore.putInt(BS+LevelNo, bestScore);
						}
						
						setHudState((byte) 5);
						dialog = new PopupDialog(dialogLayer, (gameWidth-340)>>1, (gameHeight-356)>>1, 340, 356,
								assets.fonts[6], assets.fonts[5], "level "+LevelNo, 10);
						dialog.setListener(this);
						// After level 60, "next" becomes "quit" (command 7).
						if(LevelNo<60) {
							dialog.setButtons(new String[]{"again", "next"}, new int[]{12,11});
						} else {
							dialog.setButtons(new String[]{"again", "quit"}, new int[]{12,7});
						}
						dialog.setLines(new String[]{"Score : "+scoreboard.score, "Best Score : "+bestScore,
								"Max Combo : "+scoreboard.maxCombo, "Max Chain : "+scoreboard.maxChain});
					}
				}
			} else {
				// The monster updates only after the intro roll has slowed; a dead monster emits a
				// burst every third tick until update reports it done.
				if(stopping&&monster!=null) {
					if(monster.isDead()) {
						if(tick%3==0) {
							int x=monster.getX(),y=monster.getY();
							// Offsets come in steps of 5 from -30 around the monster.
							int x2 = x-30 + (GameUtil.randomRange(0, 12)*5);
							int y2 = y-30 + (GameUtil.randomRange(0, 12)*5);
							SlideAnimation slideAnimation = new SlideAnimation(assets.burst, x2, y2, 9, false);
							burstEffects.add(slideAnimation);
							SoundManager.play(SoundManager.BONUS);
						}
					}
					if(monster.update()) monster=null;
				}
				shooter.update();
			}
			updateProgress();
			for(int k=0; k<projectiles.size(); k++) {
				if(advanceProjectile(projectiles.get(k))) {
					projectiles.remove(k);
					k--;
				}
			}
			// Iterates backwards so removing an item does not skip the next one.
			for(int k=glowEffects.size()-1; k>=0; k--) {
				if(glowEffects.get(k).advance()) {
					glowEffects.remove(k);
				}
			}
			return;
		default:
			return;
		}
	}

	private void updateProgress() {
		// 2048 speeds the chains off the end after a breach.
		int defaultSpeed=breached?2048:baseSpeed;
		
		ballCount=0;
		for(int i=0; i<chains.length; i++) {
			BallChain chain = chains[i];
			chain.speed=defaultSpeed;//get default chain speed
			int remain=chain.headPos()>>6;
			int s=(int)paths[i].length();
			if(remain<s) {
				// Adds up to 64 when a head lags behind its track end; for example, s=1000 and
				// remain=250 give +48.
				chain.speed+=((s-remain)<<6)/s;
			}
			chain.setPusher(null);//remove pushing in this chain
			do {
				// Removes marked balls from every segment and totals the balls left in ballCount.
				chain.removeMarked(glowEffects, scoreboard);// remove marked balls
				ballCount+= chain.size();
				chain=chain.next;
			} while(chain!=null);
			
			if(!breached && (chains[i].headPos()>>6)>paths[i].length()+8) {
				breached = true;
				shooter.randomizeStep();
				SoundManager.play(SoundManager.LOSE);
			}
		}
		if(breached) {
			// Game over only once every non-empty segment's tail has passed its track end.
			if(!finished) {
				finished=true;
				outer:
				for(int k=0; k<paths.length;k++) {				
					BallChain chain = chains[k];
					do{
						if(chain.size()>0&&(chain.tailPos>>6)<paths[k].length()) {
							finished = false;
							break outer;
						}
						chain = chain.next;
					} while(chain!=null);
				}
				if(finished) {
					dialog = new PopupDialog(dialogLayer, (gameWidth-280)>>1, (gameHeight-296)>>1, 280, 296,
							assets.fonts[6], assets.fonts[5], "level "+LevelNo, 11);
					dialog.setLines(new String[]{"Game over.", ""});
					dialog.setButtons(new String[]{"try again"}, new int[]{12});
					dialog.setListener(this);
					setHudState((byte) 5);
				}
			}
			return;
		}
		else if(!stopping) {
			
			// Intro roll phase: stopping stays true only if every chain has slowed to at most
			// baseSpeed+384.
			stopping=true;
			
			for(int k=0; k<chains.length; k++) {
				BallChain chain = chains[k];
				int speed;
				// Past slowPos, speed falls to 4/5 each tick (2304, then 1843, then 1474…); before
				// it, the chain runs at 2304.
				if(chain.headPos()>paths[k].slowPos) {
					speed = chains[k].getSpeed() * 4/5;
				}
				else {
					speed = 2304;
				}
				if(speed>baseSpeed+384) {
					stopping = false;
				} else {
					speed=baseSpeed;
				}
				do {
					chain.setSpeed(speed);
					chain=chain.next;
				}while(chain!=null);
			}
			
			refillChains();
			if(stopping) {
				title = null;
				SoundManager.stop(rollStream);
			}
			return;
		}
		// Refills until the scoreboard's spawned count reaches the quota; the level is cleared
		// when no balls remain after that.
		if(scoreboard.spawned<scoreboard.quota) {
			refillChains();
		} else if(ballCount==0) {
			if(!cleared) {
				// Unlocks the next level, but never lowers a higher stored value.
				int lastLvl = PrefsStore.getInt(LV, LevelNo);
				int nextLvl = LevelNo+1;
				if(nextLvl>lastLvl) {
					PrefsStore.putInt(LV, nextLvl);
				}
				cleared = true;
				finished = false;
				sweepStep=0;
			}
		}
	}

	private void refillChains() {
		for(int k=0; k<chains.length; k++) {
			BallChain chain = chains[k];
			// Adds balls while the tail is less than 32 units behind the track start.
			while(chain.tailPos>-2048) {
				int type ;
				// Only during the roll-in, chain.nextType() is used when randomInt(LevelNo+36) is
				// below 12, which happens less often at higher levels; otherwise the colour is
				// randomInt(5).
				if(!stopping&&
						GameUtil.randomInt(LevelNo+36)<12) {
					type = chain.nextType();
				} else type = GameUtil.randomInt(5);
				chain.add(new Ball(assets, type));
			}
		}
	}

	private int hiddenTunnelEnd;
	private MonsterSprite monster;
	private int rollStream;
	// per track index: start and end of a stretch in which balls are drawn
	private short[] tunnels;

	@Override
	public final void draw(final Canvas c) {

		
		c.drawColor(0xff000000);
		c.drawBitmap(background, 0, bannerHeight, null);
		if(backSpriteQty>0) {
			c.setMatrix(null);
			for(int k=0; k<backSpriteQty ; k++) {
				sprites[k].draw(c);
			}
		}
		c.setMatrix(matrix);
		c.setDrawFilter(GameUtil.drawFilter);
		
		Ball ball;
		List<Ball> balls;
		int pos;
		short tunnelStart=0, tunnelEnd=0;
		boolean inTunnel;
		boolean hidden;
		int j, at;
		
		// First pass draws only balls inside visible tunnels, so the cover sprites drawn next hide
		// them.
		for(int k=0; k<chains.length; k++) {
			 
			BallChain chain = chains[k];
			if(endMarkers[k]!=null) {
				endMarkers[k].draw(c, (int)(paths[k].length()-(chain.headPos()>>6)));
			}
			do {
				balls = chain.getBalls();
				j=0;
				for(; j<balls.size(); j++) {
						
						inTunnel=false;
						hidden =false;
						ball=balls.get(j);
						pos = ball.getPos()>>6;
						for(int k2=0; k2<tunnels.length; k2+=3) {
							if(tunnels[k2]==k) {
								tunnelStart = tunnels[k2+1];
								tunnelEnd = tunnels[k2+2];
								// Negative positions count as 0, so balls still behind the start
								// match a tunnel that begins there.
								at = pos<0?0:pos;
								if(at>=tunnelStart&&at<=tunnelEnd) {
									inTunnel=true;
									// Tunnels whose triple index is below hiddenTunnelEnd hide
									// their balls completely.
									if(k2<hiddenTunnelEnd) hidden=true;
									break;
								}
							}
						}
						// Balls in the first 4 units are shrunk by 4-pos.
						if(pos<4) {
							ball.setShrink(4-pos);
						}
						ball.setFlagged(!inTunnel);
						if(inTunnel&&!hidden) {
							if(pos-tunnelStart<=2048||tunnelEnd-pos<=2048) {
								ball.draw(c);
							}
							if(ball.getNext()!=null) ball.getNext().draw(c);
						}
				}
				chain=chain.next;
			}while(chain!=null);
		}
		
		if(coverSpriteEnd>backSpriteQty) {
			c.setDrawFilter(null);
			c.setMatrix(null);
			for(int k=backSpriteQty; k<coverSpriteEnd ; k++) {
				sprites[k].draw(c);
			}
			c.setMatrix(matrix);
			c.setDrawFilter(GameUtil.drawFilter);
		}
		
		for(int k=0; k<chains.length; k++) {
			BallChain chain = chains[k];
			do {
				chain.draw(c);
				chain=chain.next;
			}while(chain!=null);
		}
		
		if(coverSpriteEnd<sprites.length) {
			c.setDrawFilter(null);
			c.setMatrix(null);
			for(int k=coverSpriteEnd; k<sprites.length ; k++) {
				sprites[k].draw(c);
			}
			c.setMatrix(matrix);
			c.setDrawFilter(GameUtil.drawFilter);
		}
		
		if(monster!=null) {
			monster.onDraw(c);
		}
		
		for(int k=0; k<projectiles.size(); k++) {
			projectiles.get(k).draw(c);
		}
		
		shooter.draw(c);
		
		for(int k=0; k<glowEffects.size(); k++) {
			glowEffects.get(k).draw(c);
		}
		scoreboard.draw(c);
		for(int k=0; k<burstEffects.size(); k++) {
			burstEffects.get(k).draw(c);
		}
		
		
		// Centred during the intro, then moved 21 units right each frame until updateProgress
		// clears it.
		if(title!=null) {
			int x = (gameWidth-assets.fonts[6].measureText(title, 0))>>1;
			if(State==1) {
				titleShift=0;
			} else x+=(titleShift+=21);
			assets.fonts[6].drawText(c, title, x, gameHeight/3);
		}
		
		if(dialog!=null) {
			c.drawColor(0xaa000000);
			dialog.draw(c);
		}
		// Fills the banner strip above game y=0 (bannerHeight/scaleY game units tall), covering
		// anything drawn into it.
		c.drawRect(0, -bannerHeight/scaleY, gameWidth, 0, fillPaint);
		
	}

	private void resumeGame() {
		dialog = null;
		setHudState((byte) PAUSE);
		// Only a real pause (State 3) restores State and music; closing other dialogs just resumes
		// effects.
		if(State == 3) {
			State = pauseState;
			if(SoundManager.soundOn) SoundManager.resumeMusic();
		}
		if(SoundManager.soundOn) SoundManager.resumeEffects();
	}
	
	@Override
	public final void pause() {
		// Repeated pause calls keep the first saved state; an open dialog is left in place.
		if(State!=3) {
			pauseState=State;
			State=3;
			SoundManager.pauseMusic();
			SoundManager.pauseEffects();
			if(dialog==null) showPauseMenu();
		}
	}

	@Override
	public final void onBack() {
		if(dialog==null) {
			showPauseMenu();
		} else onCommand(5);
	}

	@Override
	public final void onItemClicked(int id) {
		// The clicked id is ignored and the hud state picks the command.
		onCommand(hud.getState());
	}

	@Override
	public final void onCommand(int id) {
		switch(id) {
		case PAUSE: showPauseMenu(); break;
		case 100: resumeGame(); break;
		case 101: showConfirmDialog("main menu?", 9); break;
		case 102: 
			SoundManager.toggleSound();
			dialog.setItemText(id, "SOUND " +(SoundManager.soundOn?"ON":"OFF"));
			break;
		case 103: showConfirmDialog("quit game?", 7);
			break;
		case 7: 
			SoundManager.pauseMusic();
			System.exit(0); break;
		case 8:
			showPauseMenu(); break;
		// Next level, capped at 60; 12 replays the current level.
		case 11: 
			dialog = null;
			setHudState((byte) PAUSE);
			LevelNo = Math.min(LevelNo+1, 60);
			loadLevel(); break;
		case 12: 
			dialog = null;
			setHudState((byte) PAUSE);
			loadLevel();break;
		case 5: if(dialog==null) resumeGame();
				else {
					int tag = dialog.getType();
					if(tag==4) showPauseMenu();
					else if(tag==PAUSE) resumeGame();
					else {
						SoundManager.stopMusic();
						showScreen(3);
					}
				}
			break;
		case 9: 
			SoundManager.stopMusic();
			showScreen(3);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onTouchDown(int x, int y) {
		// Converts the touch to game units below the banner.
		y-=bannerHeight/scaleY;
		if(dialog!=null) {
			checkTouch(x, y, false);
			dialog.onTouchDown(x, y);
		}
		else {
			if(State!=3&&!breached&&!cleared) {
				// A touch that starts on a HUD item sets dragging, which stops the shooter from
				// reacting to the drag.
				dragging=checkTouch(x,y,false);
				if(!dragging) {
					shooter.press(x,y);
				}
			}
		}
	}

	@Override
	public final void onDrag(int x, int y) {
		y-=bannerHeight/scaleY;
		if(dialog==null) {
			if(State!=3&&!breached&&!cleared&&!dragging) {
				shooter.drag(x,y);
			}
		} else {
			checkTouch(x,y, false);
			dialog.onTouchMove(x, y);
		}
	}

	@Override
	public final void onTouchUp(int x, int y) {
		y-=bannerHeight/scaleY;
		if(dialog==null) {
			if(!dragging||!checkTouch(x, y, true)) {
				if(breached||cleared) {
					if(dialog!=null&&dialog.contains(x,y)) {
						dialog = null;
						if(cleared) {
							LevelNo++;
						}
						loadLevel();
					}
				} else 
				if(!breached){
					// Shots need play state and more than 3 ticks since the last shot.
					if(State==2&&tick-lastShot>3){
						Projectile projectile = shooter.shoot(x,y);
						if(projectile!=null) {
							SoundManager.play(SoundManager.SHOOT);
							lastShot = tick;
							projectiles.add(projectile);
							// When fewer than 12 balls are left, picks the shooter's colour from
							// the balls still on the tracks. With segment sizes 3 and 5 and pick
							// 6, the second segment's ball at index 3 is used; setting i to
							// chains.length ends both loops.
							if(ballCount>0&&ballCount<12) {
								int pick = GameUtil.randomInt(ballCount);
								for(int i=0; i<chains.length; i++) {
									BallChain chain = chains[i];
									do {
										if(pick<chain.size()) {
											shooter.setColor(chain.getColorAt(pick));
											i=chains.length;
											break;
										} else pick-=chain.size();
										chain=chain.next;
									}while(chain!=null);
								}
							}
						}
					}
					dragging = false;
				}
			}
		} else {
			if(!checkTouch(x, y, true)) {
				dialog.onTouchUp(x,y);
			}
		}
	}
	/**
	 * Logical game width; scaleX maps it to the screen width.
	 */
	public static int gameWidth = 360;

}
