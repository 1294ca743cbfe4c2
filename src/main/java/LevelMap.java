/*
 * Keeps the current stage's enemy sprites in a vector. rebuild fills it from a hard-coded table
 * chosen by the game's stage number. paint draws the active sprites, checks them against the hero
 * and drops inactive ones. save and load store the list as a count followed by each sprite's own
 * data. The GameCanvas passed to the constructor supplies the stage number and the hero.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelMap
{

    /**
     * Sprite objects in insertion order; paint removes an entry once it reports inactive.
     */
    private Vector enemies;

    private GameCanvas game;
    
    /**
     * Rows of four ints passed to the Sprite constructor; index 1 is the sprite kind, and rebuild
     * changes indexes 0 and 1 in place.
     */
    private int[][] layout;

    public LevelMap(GameCanvas g) {
        game = g;
        enemies = new Vector();  
    }
    
    /**
     * The count is written first so load knows how many sprite records follow; if writing the
     * count fails, the sprites are still written.
     */
    public final void save(DataOutputStream out) {
        try {
            out.writeInt(enemies.size());
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        for ( int j = 0 ; j < enemies.size() ; j++ )
        {
            Sprite s = ( Sprite ) enemies.elementAt( j );
            s.save(out);
        } 
    }
    
    /**
     * Appends to the existing list without clearing it, so call clear first to replace its
     * contents. If reading the count fails, size stays 0 and no sprites are read.
     */
    public final void load(DataInputStream in) {
        int size = 0;
        try {
            
            size = in.readInt();
        }
        catch ( Exception  e )
        {
            e.printStackTrace();
        }
        
        for(int j=0; j< size; j++)
        {
            Sprite s = new Sprite();
            s.load(in);
            enemies.addElement(s);               
        }
    }
    
    public final void clear() {
        enemies.removeAllElements();
    }
    
    /**
     * Starts from an empty list and allocates a fresh layout for the stage, so the in-place edits
     * below never build up across repeated calls.
     */
    public final void rebuild() {
        enemies.removeAllElements();
        switch ( game.stage ) 
        {
            case 1:                       
                layout = new int[][] { { 368, 1, 176, 176 + 100 }, { 368, 1, 2 * 176 - 50, 2 * 176 - 30 }  
                                     , {  256, 1, 0, 144                                     
                                        }, { 256, 1, 232, 318 }, 
                                     { 160, 1, 174, 318 }
                                     , { 192, 1, 0, 86 } 
                                     , { 128, 1, 0, 86 }
                                     ,{64,5,58,318}
                                     };
                break;
            case 2:
                layout = new int[][]  { { 368, 1, 176, 2 * 176 - 30 }, { 368, 4, 176 + 20, 176 + 50 }
                                      , { 304, 1, 116, 260 }, { 256, 1, 0, 86 }
                                      , { 256, 1, 232, 318 }, { 192, 1, 116, 260  }
                                      , { 128, 1, 232, 318 } ,{ 128, 1, 0, 144 }
                                      , { 64, 1, 58, 144 }, { 64, 1, 174, 260 }
                                      };

                break;
            case 3:
                layout = new int[][] { { 368, 1, 176, 176 + 70 }, 
                                        { 256, 1, 0, 144 }, 
                                        { 256, 1, 232, 318 }, 
                                        { 128, 1, 174, 318 }, 
                                        { 192,1, 116, 260 }, 
                                        { 128, 1, 0, 86 },
                                        { 64,6, 290,318 }
                                        };
                break;
        }
        
        for (int i = 0; i < layout.length; i++) 
        {
            // Randomly add an extra type-3 sprite for this layout entry
            if(Sprite.randomInt(0,2)==0)
            {
             
                // Copied before the switch below changes the row, so the extra sprite gets the
                // original first value, plus 10 only when the kind is 1, 4, 5 or 6.
                int tmp = layout[i][0];
                int spriteType=3;
                         
                if(layout[i][1]==1||layout[i][1]==4||layout[i][1]==5||layout[i][1]==6)
                {
                    tmp+=10;                                                            
                }
                  
                
                // Added before the row's main sprite, so it comes first in the vector.
                Sprite	s = new Sprite(tmp,spriteType,layout[i][2], layout[i][3]);
                                
                enemies.addElement(s);
            }
               
            // For a row such as {368, 1, ...}: a random result of 0 makes it kind 2 with 378, a
            // result of 1 makes it kind 7 with 378, and any other result leaves kind 1 with 368.
            // Kinds 4, 5 and 6 always get +10, and other kinds are left unchanged.
            switch(layout[i][1])
             {
                
                case 1:
                                                                        
                                switch ( Sprite.randomInt( 0, 2 ) )
                                {
                                    case 0:
                                        layout[i][1]=2;
                                        layout[i][0]+=10;
                                    break;
                                    case 1:
                                        layout[i][1]=7;
                                        layout[i][0]+=10;
                                    break;
                                 }   
                 
                 break;
                 case 4:                    
                    layout[i][0]+=10;
                 break;
                 case 5:                    
                    layout[i][0]+=10;
                 break;
                 case 6:                    
                    layout[i][0]+=10;
                 break;                                                
            }
            
            Sprite s = new Sprite(layout[i][0], layout[i][1],
                                  layout[i][2], layout[i][3]);                                  
            enemies.addElement(s);
        }
    }

    // Updates and draws active sprites; inactive ones are removed
    public void paint(Graphics g) {

        // i advances only when the sprite is kept, because removeElementAt shifts the next sprite
        // into slot i and incrementing there would skip it.
        for( int i = 0 ; i < enemies.size() ; )
        {
           
               Sprite s = ( Sprite ) enemies.elementAt( i );
              
              if(s.active) 
              {
                  // Each active sprite is drawn first, then checked against both the hero and the
                  // hero's hitbox in the same pass.
                  s.updateAndPaint(g);    
                  s.collideWithHero(game.hero);
                  s.collideWithHitbox(game.hero.hitbox);
                  i++;
              }
               
              else
              {
                  enemies.removeElementAt( i );                
              }
              
        }       
    }
}
