/*
 * The player's ship: drawing, movement, firing, super mode, death and revive. kind drives a small
 * state machine. handleKey switches idle to walk and resetAction switches it back. enterStage and
 * enterSkill start a cast, which ends by restarting enemies, stage and items. checkDeath switches
 * to dying when health runs out, which then revives or ends the game. paint draws first, then runs
 * updateLogic only during statePlaying. While not dying, updateLogic fires every sixth frame, and
 * the shots come from createAttack and go into game.bullets. save and load mirror each other after
 * the Sprite fields.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

/**
 * Player ship. The kind values are shared between the state and role constants: 1 is idle and
 * stand, 2 is walk, 3 is dying, 4 is cast. drawRole and updateLogic read the same field under
 * both names.
 */
public class PlayerCharacter extends Sprite {

	private static final byte stateIdle = 1;
	private static final byte stateWalk = 2;
	private static final byte stateDying = 3;
	private static final byte stateCast = 4;
	private static final byte roleStand = 1;
	private static final byte roleWalk = 2;
	public static final byte roleDying = 3;
	public static final byte roleCast = 4;
	private static final byte stateDead = 6;
	private static final byte frameOne = 1;
	private static final byte frameTwo = 2;
	/**
	 * Type codes passed to createAttack. Several are copied into Bullet.kind, and others map to a
	 * shared kind.
	 */
	private static final byte attackBlade21 = 21;
	private static final byte attackBlade22 = 22;
	private static final byte frameThree = 3;
	private static final byte shotSpark35 = 35;
	private static final byte shotFlame36 = 36;
	private static final byte shotIce37 = 37;
	private static final byte shotWave31 = 31;
	private static final byte shotWave32 = 32;
	private static final byte shotWave33 = 33;
	private static final byte shotWave34 = 34;
	private static final byte shotBurst38 = 38;
	private static final byte shotBurst39 = 39;
	private static final byte stageFour = 4;
	private static final byte attackFlare41 = 41;
	private static final byte attackFlare42 = 42;
	private static final byte stageFive = 5;
	private static final byte attackArc51 = 51;
	private static final byte attackArc52 = 52;
	private static final byte stageSix = 6;
	private static final byte attackOrb61 = 61;
	private static final byte attackOrb62 = 62;
	private static final byte stageSeven = 7;
	private static final byte shotEnergy8 = 8;
	private int direction;
	/**
	 * Selects the shot spread in fireAttack. enterStage sets it to 1, and upgrade raises it to at
	 * most 7.
	 */
	private int attackPattern;
	/**
	 * Counts calls to updateLogic. A shot fires when it passes 5, so once every 6 frames.
	 */
	private int shotTimer;
	private final int moveSpeed = 5;
	private Image roleImage;
	private Image superImage;
	private GameCanvas game;
	public int health;
	/**
	 * Cast progress. Starting at 10 makes the entry cast last 11 frames, and starting at 0
	 * (enterSkill) makes it last 21.
	 */
	private int animFrame;
	public boolean superMode;
	/**
	 * Frames spent in super mode. superTimer % 3 picks the glow frame, and super mode ends once it
	 * passes 50, after 51 frames.
	 */
	private int superTimer;
	
	/**
	 * kind and the images are set only by enterStage, so enterStage must run before the first
	 * paint.
	 */
	public PlayerCharacter(GameCanvas gc) {
		super();
		this.game = gc;
		width = 25;
		height = 32;
		health = 9;
		alive = true;
	}
	
	/**
	 * The attack pattern stops at 7. Each later upgrade adds 10 to the score instead.
	 */
	public void upgrade() {
		if (attackPattern < 7) {
			attackPattern++;
		} else {
			game.score += 10;
		}
	}
	
	public void enterSkill() {
		kind = roleCast;
		animFrame = 0;
	}
	
	public void activateSuper() {
		superMode = true;
		superTimer = 0;
	}
	
	/**
	 * The field order here must match load exactly, after the fields Sprite writes.
	 */
	public final void save(DataOutputStream dos) {
		super.save(dos);
		try {
			dos.writeBoolean(superMode);
			dos.writeInt(superTimer);
			dos.writeInt(health);
			dos.writeInt(animFrame);
			dos.writeInt(direction);
			dos.writeInt(shotTimer);
			dos.writeInt(attackPattern);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void load(DataInputStream dis) {
		super.load(dis);
		try {
			superMode = dis.readBoolean();
			superTimer = dis.readInt();
			health = dis.readInt();
			animFrame = dis.readInt();
			direction = dis.readInt();
			shotTimer = dis.readInt();
			attackPattern = dis.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centres the ship at the bottom: with width 25, x = 88 - 12 = 76 and y = 168. It then starts
	 * a short cast with super mode on, and the images are loaded only once.
	 */
	public final void enterStage() {
		posX = 176 / 2 - width / 2;
		posY = 208 - 40;
		kind = roleCast;
		animFrame = 10;
		superMode = true;
		attackPattern = 1;
		superTimer = 0;
		if (roleImage == null) {
			roleImage = ImageUtil.loadImage("/images/role.png");
			superImage = ImageUtil.loadImage("/images/roleSuper.png");
		}
		resetFrame();
		superMode = true;
	}
	
	/**
	 * Draws before updating, so a state change shows from the next frame. statePlaying runs the
	 * game logic. stateBoss only walks the ship back to the bottom centre.
	 */
	public void paint(Graphics g) {
		drawRole(g);
		if (game.state == game.statePlaying) {
			updateLogic();
		} else if (game.state == game.stateBoss) {
			// The ship walks toward x 76 but stops anywhere from 76 to 80, so 4-pixel steps cannot
			// overshoot back and forth.
			kind = roleStand;
			if (posY < 208 - 40) {
				posY += 2;
			} else {
				posY = 208 - 40;
			}
			if (posX < 176 / 2 - width / 2) {
				posX += 4;
			} else if (posX > 176 / 2 - width / 2 + 4) {
				posX -= 4;
			}
		}
	}
	/**
	 * The glow frames are 34x57 at x 0, 34 and 68, drawn 5 left and 3 up so they sit behind the
	 * 25x31 ship. The wider cast frames shift left by 1 or 2 pixels to stay centred.
	 */
	private void drawRole(Graphics g) {
		if (superMode) {
			switch (superTimer % 3) {
			case 0:
				ImageUtil.drawRegion(g, superImage, posX - 5, posY - 3, 0, 0, 34, 57);
				break;
			case 1:
				ImageUtil.drawRegion(g, superImage, posX - 5, posY - 3, 34, 0, 34, 57);
				break;
			case 2:
				ImageUtil.drawRegion(g, superImage, posX - 5, posY - 3, 68, 0, 34, 57);
				break;
			}
		}
		// A frame value outside the listed cases draws no ship for that frame.
		switch (kind) {
		case roleStand:
			switch (frame) {
			case 0:
				ImageUtil.drawRegion(g, roleImage, posX, posY, 0, 0, 25, 31);
				break;
			case 1:
				ImageUtil.drawRegion(g, roleImage, posX, posY, 25, 0, 25, 31);
				break;
			}
			break;
		case roleWalk:
			// While walking, direction holds the last horizontal move: 1 is left, 2 is
			// right. It is 0 until the first sideways move, and then the ship is drawn standing.
			switch (direction) {
			case 1:
				ImageUtil.drawRegion(g, roleImage, posX, posY, 50, 0, 25, 31);
				break;
			case 2:
				ImageUtil.drawRegion(g, roleImage, posX, posY, 75, 0, 25, 31);
				break;
			case 0:
			case 3:
				switch (frame) {
				case 0:
					ImageUtil.drawRegion(g, roleImage, posX, posY, 0, 0, 25, 31);
					break;
				case 1:
					ImageUtil.drawRegion(g, roleImage, posX, posY, 25, 0, 25, 31);
					break;
				}
				break;
			case 4:
				switch (frame) {
				case 0:
					ImageUtil.drawRegion(g, roleImage, posX, posY, 0, 0, 25, 31);
					break;
				case 1:
					ImageUtil.drawRegion(g, roleImage, posX, posY, 25, 0, 25, 31);
					break;
				}
				break;
			}
			break;
		case roleCast:
			switch (frame) {
			case 0:
				ImageUtil.drawRegion(g, roleImage, posX, posY, 100, 0, 25, 31);
				break;
			case 1:
				ImageUtil.drawRegion(g, roleImage, posX - 1, posY, 126, 0, 27, 31);
				break;
			case 2:
				ImageUtil.drawRegion(g, roleImage, posX - 2, posY, 154, 0, 29, 31);
				break;
			}
			break;
		}
	}
	
	/**
	 * Order each frame: step the current state, shoot, count down super mode, then check for
	 * death.
	 */
	private final void updateLogic() {
		switch (kind) {
		case stateIdle:
			advanceFrame(1);
			break;
		case stateWalk:
			advanceFrame(frameOne);
			move();
			clampPosition();
			break;
		case stateDying:
			if (frame < 10) { // cycle dead frames 0-10
				nextFrame();
			} else {
				// A revive needs more than one life. Both branches spend one, so lives can reach 0
				// or go below it.
				if (game.lives > 1) {
					game.lives--;
					health = 9;
					// The revive reuses the entry cast, and when it ends, enemies, stage and items
					// restart.
					enterStage(); // revive
				} else { // Really dead ...
					game.lives--;
					game.dialog.showResult();
					// Leaving statePlaying stops updateLogic, so paint now only walks the ship
					// back to the bottom.
					game.state = game.stateBoss;
				}
			}
			break;
		case stateCast:
			advanceFrame(frameTwo);
			// Cast lasts until animFrame passes 20. Finishing it respawns the enemies, resumes the
			// stage and clears the items, which fall again once the spawner's wait ends.
			animFrame++;
			if (animFrame > 20) {
				animFrame = 0;
				kind = stateIdle;
				game.enemies.respawnAll();
				game.stage.resume();
				game.items.reset();
				resetFrame();
			}				
			break;
		}
		if (kind != stateDying) {
			// SHOOT
			shotTimer++;
			if (shotTimer > 5) {
				shotTimer = 0;
				fireAttack();
			}
		}
		if (kind != stateDying && superMode) {
			superTimer++;
			if (superTimer > 50) {
				superMode = false;
			}
		}
		// Skipped while dying, so one death explodes only once.
		if (kind != stateDying) {
			checkDeath();
		}
	}
	
	/**
	 * A cast fires the energy shot, super mode fires the nine-shot spread, and otherwise
	 * attackPattern decides. Walking left moves the origin 1 pixel left.
	 */
	private final void fireAttack() {
		// SHOOTING
		int playerX = posX;
		if (kind == stateWalk) {
			switch (direction) {
			case 1:
				playerX -= 1;
				break;
			}
		}
		if (roleCast == kind) {
			addAttack(createAttack(playerX, shotEnergy8));
		} else if (superMode) {
			addAttack(createAttack(playerX, shotSpark35));
			addAttack(createAttack(playerX, shotFlame36));
			addAttack(createAttack(playerX, shotIce37)); // SUPER
			addAttack(createAttack(playerX, shotWave31));
			addAttack(createAttack(playerX, shotWave32));
			addAttack(createAttack(playerX, shotWave33));
			addAttack(createAttack(playerX, shotWave34));
			addAttack(createAttack(playerX, shotBurst38));
			addAttack(createAttack(playerX, shotBurst39));
		} else {
			// LEVEL
			switch (attackPattern) {
			case 1:
				// Pattern 1 passes its own value, which is the same as type 1.
				addAttack(createAttack(playerX, attackPattern));
				break;
			case 2:
				addAttack(createAttack(playerX, 2));
				addAttack(createAttack(playerX, attackBlade21));
				addAttack(createAttack(playerX, attackBlade22));
				break;
			case 3:
				addAttack(createAttack(playerX, 3));
				addAttack(createAttack(playerX, shotWave31));
				addAttack(createAttack(playerX, shotWave32));
				break;
			case 4:
				addAttack(createAttack(playerX, 4));
				addAttack(createAttack(playerX, attackFlare41));
				addAttack(createAttack(playerX, attackFlare42));
				break;
			case 5:
				addAttack(createAttack(playerX, 5));
				addAttack(createAttack(playerX, attackArc51));
				addAttack(createAttack(playerX, attackArc52));
				break;
			case 6:
				addAttack(createAttack(playerX, 6));
				addAttack(createAttack(playerX, attackOrb61));
				addAttack(createAttack(playerX, attackOrb62));
				break;
			case 7: // LEVEL 7 = SUPER
				addAttack(createAttack(playerX, shotSpark35));
				addAttack(createAttack(playerX, shotFlame36));
				addAttack(createAttack(playerX, shotIce37));
				addAttack(createAttack(playerX, shotWave31));
				addAttack(createAttack(playerX, shotWave32));
				addAttack(createAttack(playerX, shotWave33));
				addAttack(createAttack(playerX, shotWave34));
				addAttack(createAttack(playerX, shotBurst38));
				addAttack(createAttack(playerX, shotBurst39));
				break;
			}
		}
	}
			
	/**
	 * Keeps x in 5..146 and y in 5..168.
	 */
	private void clampPosition() {
		if (posX < 5) {
			posX = 5;
		}
		if (posX > 176 - 30) {
			posX = 176 - 30;
		}
		if (posY < 5) {
			posY = 5;
		}
		if (posY > 208 - 40) {
			posY = 208 - 40;
		}
	}
	
	/**
	 * Starting the dying state here also stops shooting and the super countdown on later frames.
	 */
	private final void checkDeath() {
		if (health <= 0) {
			kind = stateDying;
			resetFrame();
			game.explosions.explode(posX, posY + 20);
		}
	}

	/**
	 * Player shots are added to game.bullets.
	 */
	private final void addAttack(Bullet bullet) {
		game.bullets.add(bullet);
	}
	
	/**
	 * Each type sets kind, offset from playerX, size and velocity. An unlisted type returns a
	 * Bullet with only its default field values.
	 */
	private final Bullet createAttack(int playerX, int type) {
		Bullet bullet = new Bullet();
		switch (type) {
		case 1:
			bullet.kind = 1;
			bullet.posX = playerX + 11;
			bullet.posY = posY - 3;
			bullet.width = 3;
			bullet.height = 11;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case 2:
			bullet.kind = 2;
			bullet.posX = playerX + 10;
			bullet.posY = posY - 8;
			bullet.width = 5;
			bullet.height = 16;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case 3:
			bullet.kind = 3;
			bullet.posX = playerX + 5;
			bullet.posY = posY - 3;
			bullet.width = 17;
			bullet.height = 10;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case 4:
			bullet.kind = 4;
			bullet.posX = playerX + 9;
			bullet.posY = posY - 2;
			bullet.width = 7;
			bullet.height = 7;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case 5:
			bullet.kind = 5;
			bullet.posX = playerX + 8;
			bullet.posY = posY - 4;
			bullet.width = 10;
			bullet.height = 10;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case 6:
			bullet.kind = 6;
			bullet.posX = playerX + 11;
			bullet.posY = posY - 7;
			bullet.width = 3;
			bullet.height = 13;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		// The energy shot starts at the bottom edge, y 208, moving up at 24. Its posX is not set
		// here.
		case 8:
			bullet.posY = 208;
			bullet.kind = 7;
			bullet.speedY = -24;
			bullet.speedX = 0;
			break;
		case attackBlade21:
			bullet.kind = attackBlade21;
			bullet.posX = playerX + 4;
			bullet.posY = posY - 8;
			bullet.width = 6;
			bullet.height = 10;
			bullet.speedY = -11;
			bullet.speedX = -5;
			break;
		case attackBlade22:
			bullet.kind = attackBlade22;
			bullet.posX = playerX + 16;
			bullet.posY = posY - 8;
			bullet.width = 6;
			bullet.height = 10;
			bullet.speedY = -11;
			bullet.speedX = 5;
			break;
		case shotWave31:
			bullet.kind = shotWave31;
			bullet.posX = playerX + 5;
			bullet.posY = posY - 3;
			bullet.width = 13;
			bullet.height = 12;
			bullet.speedY = -11;
			bullet.speedX = -5;
			break;
		case shotWave32:
			bullet.kind = shotWave32;
			bullet.posX = playerX + 9;
			bullet.posY = posY - 3;
			bullet.width = 13;
			bullet.height = 12;
			bullet.speedY = -11;
			bullet.speedX = 5;
			break;
		// Types 33 and 34 reuse kinds 31 and 32 on a steeper diagonal, with speed 8 on each axis.
		case shotWave33:
			bullet.kind = shotWave31;
			bullet.posX = playerX + 5;
			bullet.posY = posY - 3;
			bullet.width = 13;
			bullet.height = 12;
			bullet.speedY = -8;
			bullet.speedX = -8;
			break;
		case shotWave34:
			bullet.kind = shotWave32;
			bullet.posX = playerX + 9;
			bullet.posY = posY - 3;
			bullet.width = 13;
			bullet.height = 12;
			bullet.speedY = -8;
			bullet.speedX = 8;
			break;
		// Types 35 to 39 reuse kinds 3, 33, 31 and 32 with their own offsets and speeds.
		case shotSpark35:
			bullet.kind = 3;
			bullet.posX = playerX + 5;
			bullet.posY = posY - 3 - 13;
			bullet.width = 17;
			bullet.height = 10;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case shotFlame36:
			bullet.kind = 33;
			bullet.posX = playerX - 5;
			bullet.posY = posY - 3;
			bullet.width = 17;
			bullet.height = 10;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case shotIce37:
			bullet.kind = 33;
			bullet.posX = playerX + 15;
			bullet.posY = posY - 3;
			bullet.width = 17;
			bullet.height = 10;
			bullet.speedY = -12;
			bullet.speedX = 0;
			break;
		case shotBurst38:
			bullet.kind = 31;
			bullet.posX = playerX + 3;
			bullet.posY = posY - 14;
			bullet.width = 13;
			bullet.height = 12;
			bullet.speedY = -9;
			bullet.speedX = -7;
			break;
		case shotBurst39:
			bullet.kind = 32;
			bullet.posX = playerX + 11;
			bullet.posY = posY - 14;
			bullet.width = 13;
			bullet.height = 12;
			bullet.speedY = -9;
			bullet.speedX = 7;
			break;
		case attackFlare41:
			bullet.kind = attackFlare41;
			bullet.posX = playerX + 7;
			bullet.posY = posY - 2;
			bullet.width = 7;
			bullet.height = 7;
			bullet.speedY = -11;
			bullet.speedX = -5;
			break;
		case attackFlare42:
			bullet.kind = attackFlare42;
			bullet.posX = playerX + 11;
			bullet.posY = posY - 2;
			bullet.width = 7;
			bullet.height = 7;
			bullet.speedY = -11;
			bullet.speedX = 5;
			break;
		case attackArc51:
			bullet.kind = attackArc51;
			bullet.posX = playerX + 7;
			bullet.posY = posY - 2;
			bullet.width = 10;
			bullet.height = 10;
			bullet.speedY = -11;
			bullet.speedX = -5;
			break;
		case attackArc52:
			bullet.kind = attackArc52;
			bullet.posX = playerX + 9;
			bullet.posY = posY - 2;
			bullet.width = 10;
			bullet.height = 10;
			bullet.speedY = -11;
			bullet.speedX = 5;
			break;
		case attackOrb61:
			bullet.kind = attackOrb61;
			bullet.posX = playerX + 7;
			bullet.posY = posY - 5;
			bullet.width = 6;
			bullet.height = 9;
			bullet.speedY = -11;
			bullet.speedX = -5;
			break;
		case attackOrb62:
			bullet.kind = attackOrb62;
			bullet.posX = playerX + 12;
			bullet.posY = posY - 5;
			bullet.width = 6;
			bullet.height = 9;
			bullet.speedY = -11;
			bullet.speedX = 5;
			break;
		}
		return bullet;
	}

	/**
	 * Input only acts while idle. The UP/LEFT/RIGHT/DOWN game actions and keypad 2/4/6/8 move the
	 * ship. Up and down keep the previous direction.
	 */
	public void handleKey(int keyCode) {
		// Only idle reacts. A second key while walking is ignored until resetAction returns the
		// ship to idle. Each move sets a speed of 6 on one axis.
		switch (kind) {
		case stateIdle:
			switch (keyCode) {
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				kind = stateWalk;
				speedY = -6;
				break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				kind = stateWalk;
				direction = 1;
				speedX = -6;
				break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				kind = stateWalk;
				direction = 2;
				speedX = 6;
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				kind = stateWalk;
				speedY = 6;
				break;
			}
			break;
		}
	}
	
	/**
	 * Any key release ends walking and zeroes both speeds. The keyCode is not examined.
	 */
	public void resetAction(int keyCode) {
		if (kind == stateWalk) {
			kind = stateIdle;
			speedX = 0;
			speedY = 0;
		}
	}
}
