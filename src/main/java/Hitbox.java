/**
 * Attack area: setBounds activates it and stores width in size, height in angle.
 */
public class Hitbox extends Actor
{
    public Hitbox()
    {
    
    }
    
    public void setBounds(int x, int y, int width, int height)
    {
        active = true;
        
        this.x = x;
        this.y = y;
        size = width;
        angle = height;
    }

    
}
