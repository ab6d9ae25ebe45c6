import java.util.Vector;
import javax.microedition.lcdui.Image;

final public class GameScreen implements Screen {

    long startTime = 0;
    long endTime = 0;

	static GameCanvas2 canvas = null;
	static SoundManager soundPlayer = null;
	static boolean active = false;
	ResourceCache painter = new ResourceCache(this);
	SpriteUpdater effects = new SpriteUpdater(this);
	static Vector messages = new Vector();
	Player2 player;
	Vector bullets2 = new Vector();
	Vector effectList =new Vector();
	Vector items = new Vector(3);
	Vector effects2 = new Vector(5);
	Vector enemies2 = new Vector();
	private ItemData currentStep;
	static int stepCount=0;
	private int currentId;
	private int[] activeIds;
    private int phase;
	static Image backImage;
	Image icon;
	private int cursorX;
	private int animFrame;
	int scrollY;
	private int spFiy;
	static int animFrame2=0;
	private boolean resetDone;
	private int cellSize2;
	int attackTimer;
private void advancePulse()
	{
		boolean done=false;
				if(phase%2 == 0)
				{
					spFiy++;
					if(spFiy == 10) done=true;
				}
				else
				{
					spFiy--;
					if(spFiy == 0) done=true;
				}
				if(done) popState();
} // advancePulse

// direction: 0 up, 1 down, 2 left, 3 right
private void setCursor(int dir, int dist)
{
	switch(dir)
	{
		case 0:
		scrollUp(dist);
		break;
		case 1:
		scrollDown(dist);
		break;
		case 2:
		scrollColumn(dist);
		break;
		case 3:
		scrollRight(dist);
		break;
	}
}// setCursor

private void checkArrival()
{
	int i,n;
	player.update();
	for(i=0,n=bullets2.size();i < n;i++) ((Entity)bullets2.elementAt(i)).update();
	
	for(i=0;i < activeIds.length;i++)
    {
        int base,size;
        if(activeIds[i] != 0)
        {
            for(base=bullets2.size(),size=0;size<base;size++)
                if((activeIds[i] == ((Walker)bullets2.elementAt(size)).typeId) && ((Walker)bullets2.elementAt(size)).repeats>0) return;
        }
        else if(player.repeats>0) return;
    }
    popState();
} // checkArrival


	private void updateMoves()
	{
        int prevX=0;
		int prevY=0;
		if(currentId != -1)
		{
            Entity sprite;
            prevX = (sprite = findSpriteById(currentId)).posX;
            prevY = sprite.posY;
        }

		if(player.looping)
		{
			if(player.followPath(player.tileX,player.tileY,true))
			{
				player.looping=false;
				player.tileX=0;
				player.tileY=0;
				player.setDirection(player.speed,0,-1);
			}
			else player.update();
			
		}

		for(int i=0,n=bullets2.size();i < n;i++)
		{
            Walker walker;
            if((walker=(Walker)bullets2.elementAt(i)).looping)
				if(walker.followPath(walker.tileX,walker.tileY,true))
				{
					walker.looping=false;
					walker.tileX=0;
					walker.tileY=0;
					walker.setDirection(walker.speed,0,-1);
				}
				else walker.update();
		}

		if(currentId != -1)
		{
            int newX;
            Entity sprite;
            newX = (sprite = findSpriteById(currentId)).posX;
            int newY = sprite.posY;
         
			if(prevX-newX > 0) setCursor(2,prevX-newX);
			else if(prevX-newX < 0) setCursor(3,newX-prevX);
			else if(prevY-newY > 0) setCursor(0,prevY-newY);
			else if(prevY-newY < 0) setCursor(1,newY-prevY);
		}

		boolean done=true;
		for(int i=0,n=bullets2.size();i < n;i++) if(((Walker)bullets2.elementAt(i)).looping) done=false;
		if(player.looping)					done=false;
		if(done) { popState();currentId=-1; }
	} // updateMoves
	
private void updateMovesAlt()
	{
        int prevX=0;
		int prevY=0;
		if(currentId != -1)
		{
            Entity sprite;
            prevX = (sprite = findSpriteById(currentId)).posX;
            prevY = sprite.posY;
        }

		if(player.looping)
		{
			if(player.followPathBounded(player.tileX,player.tileY,true))
			{
				player.looping=false;
				player.tileX=0;
				player.tileY=0;
				player.setDirection(player.speed,0,-1);	
			}
			else player.update();
			
		}

		for(int i=0,n=bullets2.size();i < n;i++)
		{
            Walker walker;
            if((walker=(Walker)bullets2.elementAt(i)).looping)
				if(walker.followPathBounded(walker.tileX,walker.tileY,true))
				{
					walker.looping=false;
					walker.tileX=0;
					walker.tileY=0;
					walker.setDirection(walker.speed,0,-1);
				}
				else walker.update();
		}

		if(currentId != -1)
		{
            Entity sprite;
            int newX = (sprite = findSpriteById(currentId)).posX;
            int newY = sprite.posY;
			if(prevX-newX > 0) setCursor(2,prevX-newX);
			else if(prevX-newX < 0) setCursor(3,newX-prevX);
			else if(prevY-newY > 0) setCursor(0,prevY-newY);
			else if(prevY-newY < 0) setCursor(1,newY-prevY);
		}

		boolean done=true;
		for(int i=0,n=bullets2.size();i < n;i++) if(((Walker)bullets2.elementAt(i)).looping) done=false;
		if(player.looping)					done=false;
		if(done) { popState();currentId=-1; }
	} // updateMovesAlt

private void updateAnimation()
{
	animFrame=animFrame2++/3 % 7;

	if(animFrame == 6)
	{
		animFrame=0;
		if(resetDone)
		{

			for(int i=0,n2=bullets2.size();i < currentStep.grid.length;i++)
			{
				if(currentStep.grid[i][0] != 0)
				{
					for(int j=0;j < n2;j++)
						if(((Walker)bullets2.elementAt(j)).typeId == currentStep.grid[i][0])
						{
							if(currentStep.grid[i][1] == -99) ((Walker)bullets2.elementAt(j)).posX=player.posX;
							else						((Walker)bullets2.elementAt(j)).posX=currentStep.grid[i][1];
							if(currentStep.grid[i][2] == -99) ((Walker)bullets2.elementAt(j)).posY=player.posY;
							else						((Walker)bullets2.elementAt(j)).posY=currentStep.grid[i][2];
							((Walker)bullets2.elementAt(j)).setDirection(currentStep.grid[i][3],0,-1);
							break;
						}
				}
				else
				{
					player.posX=currentStep.grid[i][1];
					player.posY=currentStep.grid[i][2];
					player.setDirection(currentStep.grid[i][3],0,-1);
				}
			}
			cursorX=1;
			resetDone=false;
			return;
		}


		for(int i=0,n2=bullets2.size();i < currentStep.grid.length;i++)
		{
			if(currentStep.grid[i][0] != 0)
			{
				for(int j=0;j < n2;j++)
					if(((Walker)bullets2.elementAt(j)).typeId == currentStep.grid[i][0])
					{

						((Walker)bullets2.elementAt(j)).solid=true;
						((Walker)bullets2.elementAt(j)).finished=false;
						break;
					}
			}
			else
			{
				player.solid=true;
				player.finished=false;
			}
		}

		advanceScript();
		popState();
	}
} // updateAnimation

public final void placeFreeCell(Bullet bullet)
	{
		int			n = enemies2.size();
        for(int i=1;GameCanvas2.initialized;i++)
		{
			boolean valid=true;
			for(int k=0;k < n;k++)
			{
                Bullet bul;
			    bul = (Bullet)enemies2.elementAt(k);

				if(isBlocked2(bullet.x,bullet.y) || bullet.x/cellSize2 == bul.x/cellSize2 && bullet.y/cellSize2 == bul.y/cellSize2)
				{
					valid = false;
					break;
				}
			}
			if(valid)
			{
				enemies2.addElement(bullet);
				break;
			}

			// walk a square spiral around the bullet's cell until a free cell turns up
			for(int xc=bullet.x/cellSize2,yc=bullet.y/cellSize2,turns=i,loops=1;GameCanvas2.initialized;)
			{
				int lens = 3;

				for(loops=1;turns > lens*lens;loops++) lens+=2;

				int x2=xc;
				int y2=yc;
				int div=turns-(lens-2)*(lens-2);
				switch(div/(lens-1))
				{
					case 0:
					x2-=loops;
					y2-=loops;
					y2+=div%(lens-1);
					break;

					case 1:
					x2-=loops;
					y2+=loops;
					x2+=div%(lens-1);
					break;

					case 2:
					x2+=loops;
					y2+=loops;
					y2-=div%(lens-1);
					break;

					case 3:
					x2+=loops;
					y2-=loops;
					x2-=div%(lens-1);
					break;
				}

				if(!isBlocked2(x2*cellSize2,y2*cellSize2) && isBlocked(x2,y2)==0)
				{
					bullet.x=x2*cellSize2;
					bullet.y=y2*cellSize2;
					i=turns;
					break;
				}
				else turns++;
			}
		}
	} // placeFreeCell

    private boolean isBlocked2(int x, int y)
{
	Rect area = new Rect(x - 24, y - 24, 24, 24);

	Entity tile;
	for (int i = 0, n = items.size(); i < n; i++)
	{
        Rect box;
		tile = (Tile)items.elementAt(i);
		if((box = Animation.getCollisionRect(painter.getElement(tile.mapId,tile.sheet),tile.direction,tile.frame)) != null)
		{
			box.x+=tile.posX;
			box.y+=tile.posY;

			if(DrawUtil.isNearRect(area.x, area.y, area.width, area.height, box.x, box.y, box.width, box.height)) return true;
		}
	}
	return false;
}// isBlocked2

}
