/*
 * Keeps the bullets in a Vector. On each frame, render runs each live bullet's collision check by
 * its kind, draws it and drops dead bullets in place. save writes the number of live bullets and
 * then each one, and load reads that count back and appends that many bullets.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList
{
 private  Vector elements;
 private  GameCanvas game;
    /** Creates a new instance of SpriteList */
    public SpriteList(GameCanvas game)
    {
       this.game=game;
       elements=new Vector();
    }

      public final void save(DataOutputStream out)
    {
        // Live bullets are counted first so the written count matches the bullets saved below, and
        // dead ones are skipped. If writeInt fails, the error is printed and saving continues.
        int len=0;
        for(int x=0; x < elements.size(); x++)
        {
        if(((Bullet)elements.elementAt(x)).alive)
         len++;
        }
        try
        {
        out.writeInt(len);//长度
        }
        catch(Exception e)
        {
        e.printStackTrace();
        }
        if(len==0) 
        return;
        for(int x=0; x < elements.size(); x++)
        {
           Bullet sprite=(Bullet)elements.elementAt(x);
            if(!sprite.alive) continue;
          sprite.save(out);
        }
    }
    /**
     * Loaded bullets are appended without clearing the list. If readInt fails, len stays 0 and
     * nothing is added.
     */
    public final void load(DataInputStream in)
    {
        Bullet sprite;
        int len=0 ;
        try
        {
        len=in.readInt();
        }
        catch(Exception e)
        {
        e.printStackTrace();
        }
        for(int i=0;i<len;i++)
        {
        sprite=new Bullet();
        sprite.load(in);
        add(sprite);
        }
    }
   
    public void add(Bullet sprite)
    {
        elements.addElement(sprite);
    }

    public final void render(Graphics g)
    {
        // i only advances when a bullet is kept. removeElementAt moves the next bullet into slot
        // i, so no bullet is skipped.
        for(int i = 0; i < elements.size();)
        {
            Bullet sprite = (Bullet)elements.elementAt(i);
            if(sprite.alive)
            {
            
                switch(sprite.kind)
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 21:
                case 22:
                case 31:
                case 32:
                case 41:
                case 42:
                case 51:
                case 52:
                case 61:
                case 62:
                    // Bullets of these kinds are checked against the boss while it is alive,
                    // and against the enemies otherwise.
                    if(!game.boss.alive)
                        sprite.checkEnemies(game.enemies);
                    else
                        sprite.collideWithTarget(game.boss);
                    break;
                case 7: 
                    // A kind 7 bullet removes the enemies below its posY.
                    game.enemies.removeEnemiesBelow(sprite.posY);
                    break;
                case 8: 
                case 9: 
                case 10:
                    sprite.handlePlayerCollision(game.hero);
                    break;
                }
                sprite.render(g);
                elements.setElementAt(sprite, i++);
            } else
            {
            
                elements.removeElementAt(i);
            }
        }

    }

    public void clear()
    {
        elements.removeAllElements();
    }
}
