/*
 * Runs the end-of-level boss. reset picks its image, hit points, size and speed from
 * game.currentLevel, and it must run before updateAndPaint because the image is loaded there.
 * updateAndPaint is called once per frame. In statePlaying it moves and attacks, in stateBoss it
 * slides to the centre, and once dead is set it plays a short fade. moveAndAttack bounces the boss
 * sideways, handles defeat, returns the damage frame to normal and counts toward a volley. Each
 * volley adds bullets built by createBullet to game.bullets, and checkCollision kills a player the
 * boss overlaps.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ImageUtil;

public class BossSprite extends Sprite
{
 private final byte kind3 = 1;
 private static final byte SUB_TYPE_ONE = 1;
    private static final byte SUB_TYPE_TWO = 2;
    private static final byte SUB_TYPE_THREE = 3;
    private static final byte SUB_TYPE_FOUR = 4;
    private static final byte SUB_TYPE_FIVE = 5;
    private static final byte SUB_TYPE_SIX = 6;
    private static final byte SUB_TYPE_SEVEN = 7;
    private static final byte SUB_TYPE_EIGHT = 8;
    private static final byte SUB_TYPE_NINE = 9;
    private static final byte SUB_TYPE_TEN = 10;
public static final byte TYPE_BOSS=2;

 public  static final byte SHOOT_INTERVAL=15;
 public int hitPoints;
 private int shotTimer;
 public boolean dead;
 private  Image image;
 private  GameCanvas game;
 /**
  * alive stays false until reset is called, so the boss is inactive when first built.
  */
 public  BossSprite(GameCanvas game)
    {
    this.game=game;
    alive=false;
    }

    public void reset(){
    // 176 is the right bound that moveAndAttack and the centring both use, so the boss starts at
    // that edge.
    posX=176;
    posY=20;
    kind=1;
    alive=true;
    dead=false;
    // A currentLevel outside 1 to 4 matches no case and leaves the image, hitPoints, size and
    // speedX as they were before, and the image is null on a first reset.
    switch (game.currentLevel) {
        case 1:
            image = ImageUtil.loadImage("/images/boss1.png");
            hitPoints = 50;
            speedX=4;
            width = 60;
            height = 41;
            break;
        case 2:
            image = ImageUtil.loadImage("/images/boss2.png");
            hitPoints = 50;
            width = 57;
            height = 38;
            speedX=4;
            break;
        case 3:
            image = ImageUtil.loadImage("/images/boss3.png");
            width = 57;
            height = 40;
            hitPoints = 70;
            speedX = 4;
            break;
        case 4:
            // Level 4 reuses the level 1 image, but drawBody reads it as two rows of parts.
            image = ImageUtil.loadImage("/images/boss1.png");
            hitPoints = 100;
            width = 76;
            height = 40;
            speedX = 4;
            break;
    }
    }

    public final void updateAndPaint(Graphics g){

    if (!dead) {
    // In statePlaying the boss moves and attacks. In stateBoss it slides until its left edge sits
    // at 88-width/2, for example 58 when width is 60.
    if(game.state == game.statePlaying)
    moveAndAttack();
    else
     if(game.state == game.stateBoss)
        {
        // slide to the horizontal centre of the screen
        if(posX>176/2-width/2)
        posX-=4;
        else
        posX=176/2-width/2;
        }

        drawBody(g);

        } else {
        //dead animated effect
        nextFrame();
        // frame is reset by moveAndAttack when dead is set and advanced here on each call. Once it
        // passes 20, the level is cleared and both flags are cleared so this branch stops running.
        if (frame > 20) {
            game.showLevelClear();
            alive = false;
            dead=false;
        }
        // The body is drawn only for the first frames of the fade, and after that only the debris
        // remains.
        if(frame<5)
        drawBody(g);
    }

    }



  private  final void drawBody(Graphics g)
    {
    switch (game.currentLevel) {
        case 1:
            // Each image holds frames side by side: kind 1 is the cell at x 0, and kind 2 is the
            // next cell at x width.
            switch (kind) {
                case 1:
                    ImageUtil.drawRegion(g, image, posX, posY, 0, 0, width, height);
                    break;
                case 2:
                    ImageUtil.drawRegion(g, image, posX, posY, width, 0, width, height);
                    break;
            }
           break;
        case 2:
            switch (kind) {
                case 1:
                    ImageUtil.drawRegion(g, image, posX, posY, 0, 0, width, height);
                    break;
                case 2:
                    ImageUtil.drawRegion(g, image, posX, posY, width, 0, width, height);
                    break;
            }

            break;
        case 3:
               switch(kind){
                case 1: //normal动画
                    ImageUtil.drawRegion(g, image, posX, posY, 0, 0, width, height);
                    break;
                case 2:  //damage
                    ImageUtil.drawRegion(g, image, posX, posY, width, 0, width, height);
                     break;
                          }
            break;
        case 4:
         switch (kind) {
                case 1: //nomal
                    // With width 76, the 60-wide upper part is drawn 9 pixels in from the left, so
                    // it ends at 69. The lower part comes from the second row, at source y height.
                    // For kind 2, each source moves one cell right: to 60 in the top row and to
                    // width in the lower row.
                    ImageUtil.drawRegion(g, image, posX + 9, posY, 0, 0, 60, height);
                    ImageUtil.drawRegion(g, image, posX, posY, 0, height, width, height);
                   break;
                case 2:
                    ImageUtil.drawRegion(g, image, posX + 9, posY, 60, 0, 60, height);
                    ImageUtil.drawRegion(g, image, posX, posY, width, height, width, height);
                    break;
                     }
            break;
        }
    }

    private  final void moveAndAttack()
    {
        moveX();

        // moveX runs first, so posX can pass a bound by up to speedX before it turns. For example,
        // with width 60 a rightward boss turns once posX exceeds 111 (176-60-5).
        if(speedX > 0)
        {
            if(posX > 176 - width - 5)
                speedX = -speedX;// move left 向左移动
        } else
        if(speedX < 0)
        {
            if(posX < 5)
                speedX = -speedX;// move right
        }
            // On level 1, at 10 hit points or fewer the boss leaves upward. speedY is set to -5 on
            // every call, and once posY is below -45 the level is cleared directly, without
            // setting dead or spawning debris.
            if(game.currentLevel==1){ //move down when level 1
            if(hitPoints<=10){//move down
            speedY=-5;
            moveY();
            if(posY < -45)
            {
            alive = false;
            game.showLevelClear();
            }

            } } else{           //other levels
          // dead is set once, so debris spawns once and the fade in updateAndPaint takes over from
          // the next frame.
          if(hitPoints<=0 && !dead){ //is dead
            dead=true;
            game.explosions.spawnDebris(this);
            resetFrame();
          }
        }
        // The damage frame, kind 2, holds until frame reaches 2 and then returns to kind 1. It
        // shares frame with the death fade, which restarts it through resetFrame.
        switch (kind ) {
            case 2:   //damage
                if (frame >= 2) {
                    resetFrame();
                    kind=1;
                } else
                    nextFrame();
                break;
        }
   
        tickShoot();
   }

  public final void checkCollision(PlayerCharacter  player)
    {


        // Overlap uses strict comparisons, so boxes that only share an edge do not collide. A
        // player who casts, or one in superMode, is unharmed.
        if(!player.alive) return;
        if(posX < player.posX + player.width && posX + width >
            player.posX && posY + height >
            player.posY && posY <
            player.posY + player.height)
            if(player.kind != PlayerCharacter.roleCast && !player.superMode)
            {
                // Contact sets health straight to 0 instead of subtracting damage.
                player.health = 0;//die
                game.explosions.explode(player.posX, player.posY); //draw explosion animation
            }
        }




    private final void tickShoot()
    {
        // The boss only fires while posY is above 0, so a level 1 boss stops shooting as it
        // leaves. shotTimer must exceed 15, which gives one volley every 16 calls.
        if(posY > 0)
        {
            shotTimer++;
            if(shotTimer > SHOOT_INTERVAL)
            {
                spawnBullets(); //fire
                shotTimer = 0;
            }
        }
    }

   /**
    * Level 1 fires a spread of three from one point. Levels 2 and 3 fire two diagonal pairs from
    * the bottom edge at posX+16 and posX+38. Level 4 fires three bullets from each of posX+16 and
    * posX+57.
    */
   private final void spawnBullets()
    {
    switch(game.currentLevel)
       {
          case 1:
                    game.bullets.add(createBullet(SUB_TYPE_ONE, posX + 14, posY + 10));
                    game.bullets.add(createBullet(SUB_TYPE_TWO, posX + 14, posY + 10));
                    game.bullets.add(createBullet(SUB_TYPE_THREE, posX + 14, posY + 10));
                      break;
                case 2:
                    game.bullets.add(createBullet(SUB_TYPE_FOUR, posX + 16, posY + height));
                    game.bullets.add(createBullet(SUB_TYPE_FIVE, posX + 16, posY + height));

                    game.bullets.add(createBullet(SUB_TYPE_FOUR, posX + 38, posY + height));
                    game.bullets.add(createBullet(SUB_TYPE_FIVE, posX + 38, posY + height));
                break;
case 3:
                    game.bullets.add(createBullet(SUB_TYPE_FOUR, posX + 16, posY + height));
                    game.bullets.add(createBullet(SUB_TYPE_FIVE, posX + 16, posY + height));

                    game.bullets.add(createBullet(SUB_TYPE_FOUR, posX + 38, posY + height));
                    game.bullets.add(createBullet(SUB_TYPE_FIVE, posX + 38, posY + height));



                    break;
                case 4:
                     game.bullets.add(createBullet(SUB_TYPE_TEN, posX + 16, posY + 10));
                     game.bullets.add(createBullet(SUB_TYPE_EIGHT, posX + 16, posY + 10));
                     game.bullets.add(createBullet(SUB_TYPE_NINE, posX + 16, posY + 10));
                     game.bullets.add(createBullet(SUB_TYPE_TEN, posX + 57, posY + 10));
                     game.bullets.add(createBullet(SUB_TYPE_EIGHT, posX + 57, posY + 10));
                     game.bullets.add(createBullet(SUB_TYPE_NINE, posX + 57, posY + 10));
                break;

       }



    }

    /**
     * Every bullet is 7 by 7. Types 1 to 3 give kind 8, offset by (9, 20) from the given point.
     * For example, a level 1 boss at (58, 20) fires from (58+14+9, 20+10+20) = (81, 50). Other
     * types give kind 9 or 10 at the exact point. Types 1 and 10 fall straight, and the rest drift
     * by -3 or 3. An unknown type returns a bullet with its fields untouched. SpriteList.render
     * checks kinds 8 to 10 against the hero.
     */
    private final Bullet createBullet(int type, int x, int y)
    {
        Bullet bullet = new Bullet();
        
        switch(type)
        {
        case 1://just one
            bullet.kind = 8;
            bullet.posX = x + 9;
            bullet.posY = y + 20;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;

            
            bullet.speedX = 0;
        
            break;

        case 2: 
            bullet.kind = 8;
            bullet.posX = x + 9;
            bullet.posY = y + 20;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 7;
            bullet.speedX = -3;
            break;

        case 3:
            bullet.kind = 8;
            bullet.posX = x + 9;
            bullet.posY = y + 20;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 7;
            bullet.speedX = 3;
            break;

        case 4:
         bullet.kind = 9;
            bullet.posX = x;
            bullet.posY = y;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;
            bullet.speedX = -3;
            break;

        case 5:
         bullet.kind = 9;
            bullet.posX = x;
            bullet.posY = y;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;
            bullet.speedX = 3;
            break;

        case 6:
            bullet.kind = 10;
            bullet.posX = x;
            bullet.posY = y;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;
            bullet.speedX = -3;
            break;
        case 7:
            bullet.kind = 10;
            bullet.posX = x;
            bullet.posY = y;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;
            bullet.speedX = 3;
            break;
        case 8: 
            bullet.kind = 10;
            bullet.posX = x;
            bullet.posY = y;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;
            bullet.speedX = -3;
            break;
        case 9:
            bullet.kind = 10;
            bullet.posX = x;
            bullet.posY = y;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;
            bullet.speedX = 3;
            break;
        case 10:
           bullet.kind = 10;
            bullet.posX = x;
            bullet.posY = y;
            bullet.width = 7;
            bullet.height = 7;
            bullet.speedY = 8;
            bullet.speedX =0;
            break;
        }
        return bullet;
    }

}
