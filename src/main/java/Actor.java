/*
 * Holds one game object's active switch plus its position, size, angle, counter, kind and flag
 * values, and writes them to a data stream and reads them back in the same fixed order. The
 * remaining methods switch the object on or off, step or reset the counter, and move its position
 * by a given step.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Actor
{
   public boolean active;

   public int x;
   public int y;
   public int size;
   public int angle;

   public int counter;
   public int kind;
   public int flags;
    
   public static final byte KIND_ONE = 0x01;
   public static final byte KIND_TWO = 0x02;     

    /**
     * Writes eight values in a fixed order (one boolean, then seven ints), so load must read them
     * in exactly this order. Any I/O failure is printed and swallowed, and the caller gets no sign
     * of a partial write.
     */
    public void save(DataOutputStream out) {
        
        try{
         out.writeBoolean(active); 
         out.writeInt(x);
         out.writeInt(y);
         out.writeInt(size);
         out.writeInt(angle);
         out.writeInt(counter);
         out.writeInt(kind);
         out.writeInt(flags);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Mirrors save field for field; if reading fails midway, the fields not yet read keep their
     * previous values.
     */
    public void load(DataInputStream in) {
        
        try{
         active=in.readBoolean();
         x= in.readInt();         
         y=in.readInt();
         size=in.readInt();
         angle=in.readInt();
         counter=in.readInt();
         kind=in.readInt();
         flags=in.readInt();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

     public final void activate()
    {
        active=true;
    }
    public final void deactivate()
    {
        active=false;               
    }
    /**
     * The counter cycles from 0 up to limit. With limit 3 it goes 0, 1, 2, 3, and the next call
     * resets it to 0, because the reset happens only once counter reaches or passes limit.
     */
    public final void checkCounter(int limit)
    {
        if(counter>=limit) resetCounter();        
        else tick();
    }
    public final void tick()
    {
        counter++; 
    }                                  
    public final void resetCounter()
    {
        counter=0;         
    }
    public final void shiftX(int horStep)
    {
        x+=horStep;                
    }    
    public final void shiftY(int verStep)
    {
        y+=verStep;                
    }

    
}
