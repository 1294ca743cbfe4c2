/*
 * Keeps the list of running Explosion effects, draws them each frame and saves or restores them
 * with the game state. The constructor loads the shared effect images first. save writes a count
 * and then each active effect, and load reads the same count and rebuilds that many effects in
 * order. drawAll lets each effect draw itself, which also advances its frame, and drops effects
 * that have ended.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EffectManager
{
    private Vector effects;   

    public EffectManager()
    {
        effects = new Vector();
        // Images are only loaded while still null, so creating another manager does not reload
        // them.
        Explosion.loadImages();
    }

    public final void save(DataOutputStream dos)
    {
        // only active effects are written, so the count must match them
        int count = 0;
        for(int i=0;i<effects.size();i++)
        {
            if(((Explosion)effects.elementAt(i)).active)
                count++;
        }
        try
        {
            dos.writeInt(count);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        for(int i=0;i<effects.size();i++)
        {
            Actor exp = (Explosion)effects.elementAt(i);
            if(exp.active)
                exp.save(dos);
        }
    }

    public final void load(DataInputStream dis)
    {
        // If the count cannot be read, size stays 0 and no effects are created.
        int size = 0;

        try
        {
          size = dis.readInt();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        for(int i=0;i<size;i++)
        {
            // Built empty, then filled by its own load from the stream.
            Explosion exp = new Explosion();
            exp.load(dis);
            add(exp);
        }
    }

    public void drawAll(Graphics g)
    {
        // i only advances when an effect is kept, because removing slot i shifts the next one into
        // it. With [A ended, B active], A is removed, B moves to 0 and is drawn, then i becomes 1.
        for(int i=0;i<effects.size();)
        {
            Explosion exp = (Explosion)effects.elementAt(i);
            if(exp.active)
            {
                exp.draw(g);
                effects.setElementAt(exp, i);
                i++;
            }
            else
            {
                effects.removeElementAt(i);
            }
        }
    }

    public void clear()
    {
        effects.removeAllElements();
    }
    
    private final void add(Explosion sa)
    {
        effects.addElement(sa);
    }

    public void addExplosion(int x, int y)
    {
        Explosion exp = new Explosion(x, y, Explosion.TYPE_EXPLODE);
        add(exp);
    }

    public void addBlood(int x, int y)
    {
        Explosion exp = new Explosion(x, y, Explosion.TYPE_BLOOD);
        add(exp);
    }

    public void addEatEffect(int x, int y)
    {
        Explosion exp = new Explosion(x, y, Explosion.TYPE_EAT);
        add(exp);
    }
}
