/*
 * Runs the item-fusion screen. The player picks an item and a material from a scrollable bag grid
 * into two slots, then presses the fuse button, which plays an orbit-and-flash animation, charges
 * coins and adds the result to the player. loadImages must run before paint or update, because it
 * creates the slot array, loads the images, centres the screen and fetches the item list. update
 * reads keys and moves between the modes listed below, while paint both draws the screen and
 * advances the animation one step per call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 拼接画面
 */
public final class FusionScreen2{
	private GameScreen game;//主窗体
	private Vector items =null;//己方物品
	/**
	 * Slot 0 holds the item being fused and slot 1 the material; each is a fresh StageInfo whose
	 * count is the chosen quantity, not a reference to a bag entry.
	 */
	private StageInfo[] inputs=null;//用于合成的两个物品
	private Image bgImage;//背景图片
	private Image frameImage;//合成框
	private Image slotImage;//物品格子
	private Image titleImage;//合成提示
	private Image buttonImage;//合成按钮
	private Image buttonBgImage;//合成按钮背景
	private int selectedSlot = 0;//0-被合成物,1-合成材料,2-合成按钮
	private int popupSelection=0;//合成确认框选择,0-否,1-是
	
	private int originX,originY;//画面起点
	private int listIndex=0;//用于展示拼接物品列表
	
	/*
	 * 0--普通主画面
	 * 1--普通物品列表
	 * 2--物品取出确认提示框
	 * 3--物品放入确认提示框
	 * 4--合成材料数量选择
	 */
	private int mode=0;
	/**
	 * Index of the first item shown in the 15-cell grid; update keeps it a multiple of 5 so the
	 * grid always starts at a row.
	 */
	private int scrollOffset=0;
	/**
	 * While true, paint runs the animation steps and update drops all keys.
	 */
	private boolean fusing=false;
	/**
	 * Animation phase: 0 orbits one way, 1 orbits back, 2 pulls both slots together, 3 to 7 are
	 * full-screen flash frames, and 8 slides the result downward.
	 */
	private int fuseStep=0;
	/**
	 * Only bag items with these type ids are listed for fusion.
	 */
	private int[] itemTypes={0,1,2,3,4,8};
	/**
	 * Frames left to show the pressed look of the button; paint decrements it once per call.
	 */
	private int flashTimer=0;	//FLASH TIMER
	private StageInfo resultItem=null;	//FUSION RESULT
	private int resultOffsetY=0;
	
	private int quantity=0;
	public FusionScreen2(GameScreen game ) {
		super();
		this.game=game;
	}
	public final void loadImages(){
		inputs=new StageInfo[2];
		selectedSlot=0;//defaut is primary slot
		bgImage=DrawUtil.loadImage(bgImage, "/ui/bigUI.png");
		frameImage=DrawUtil.loadImage(frameImage, "/ccshop/hcui.png");
		slotImage=DrawUtil.loadImage(slotImage, "/ccshop/sc.png");
		titleImage=DrawUtil.loadImage(titleImage, "/ccshop/titleF.png");
		buttonImage=DrawUtil.loadImage(buttonImage, "/ccshop/buttonF.png");
		buttonBgImage=DrawUtil.loadImage(buttonBgImage, "/ccshop/buttonbg.png");
		// Centres the background in the game area, and every other element is drawn at fixed
		// offsets from this origin.
		originX=(GameScreen.canvas.gameAreaWidth-bgImage.getWidth())/2;
		originY=(GameScreen.canvas.gameAreaHeight-bgImage.getHeight())/2;
		items=game.player.findItemsById(itemTypes);
	}
	//物品栏位
	private void drawSlot(Graphics g,int x, int y, int slot){
		// Slot cells are 18x18 tiles, and the tile index equals the slot number, so slot 0 and
		// slot 1 look different.
		DrawUtil.drawImageCell(g, slotImage, x, y, 18, 18, slot);//框和格子
		if(inputs[slot]!=null)
			ItemConfig.drawItem(this.inputs[slot], g, x+1, y+1, true);
	}
	/**
	 * The angle starts at 370 degrees and the orbit radius is 20, so the two slots begin almost
	 * straight above and below the centre.
	 */
	private int angle=370;
	private int orbitX=0;
	private int orbitY=20;
	public final void paint(Graphics g){
		g.drawImage(bgImage, originX, originY, 0);
		
		g.drawImage(frameImage, originX+32, originY+33, 0);
		g.setColor(0);
		g.fillRect(originX+32, originY+114, 120, 72);
		g.setColor(0x493C33);
		g.fillRect(originX+32+2, originY+114+2, 116, 68);
		g.setColor(0x645247);
		g.fillRect(originX+32+4, originY+114+4, 112, 64);
		g.setColor(0);
		g.fillRect(originX+32+112, originY+118, 3, 63);
		
		
		// draw title "合成"
		DrawUtil.drawImageCell(g, titleImage, originX+77+37-5, originY+37, 34, 20, 0);
		//物品要合成后被消融的物品
		DrawUtil.drawImageCell(g, slotImage, originX+90+12, originY+63, 18, 18, 2);
		if(!fusing){
			for(int i=0;i<2;i++)drawSlot(g, originX+50+12, originY+43+i*40, i);
		}
		else{
			int centerX=originX+50+12+9;
			int centerY=originY+63+9;
			// The angle drops 10 degrees per frame, so going from 370 to 0 takes 37 frames; at 0,
			// sin is 0 and cos is 1, giving orbitX 0 and orbitY 20.
			if(this.fuseStep==0){
				angle-=10;
				orbitX=(int)(20*Math.sin(Math.toRadians(angle)));
				orbitY=(int)(20*Math.cos(Math.toRadians(angle)));
				if(angle<=0){
					fuseStep++;
				}
			}
			else if(this.fuseStep==1){
				// Going back to 370 leaves orbitY at about 19 (20*cos10° is 19.69, cut to 19), and
				// step 2 then counts that down to 0, one pixel per frame.
				angle+=10;
				orbitX=(int)(20*Math.sin(Math.toRadians(angle)));
				orbitY=(int)(20*Math.cos(Math.toRadians(angle)));
				if(angle>=370){
					fuseStep++;
				}
			}
			else if(this.fuseStep==2){
				orbitX=0;
				orbitY--;
				if(orbitY==0)fuseStep++;
			}
			else if(this.fuseStep==8){
				DrawUtil.drawImageCell(g, slotImage, originX+90+12, originY+63+resultOffsetY, 18, 18, 2);
				ItemConfig.drawItem(resultItem, g, originX+90+12+1, originY+63+1+resultOffsetY, true);
				resultOffsetY+=3;
				if(resultOffsetY>90){
					fusing=false;
					fuseStep=0;
					this.game.player.addItem(resultItem);
					items=null;
					items=game.player.findItemsById(itemTypes);
					StringBuffer sb=new StringBuffer(26).append("Chúc mừng người đã giành được *");
					sb.append(ItemConfig.getEntry(resultItem.typeIndex, resultItem.entryIndex).name);
					GameScreen.addPendingLine(sb.toString());
				}
			}else{
				// Steps 3 and 6 fill white and step 5 fills black; steps 4 and 7 set no colour of
				// their own and fill with whatever colour is current.
				if(fuseStep==3){//合成开始时的闪光
					g.setColor(0xFFFFFF);
				}
				
				else if(fuseStep==5){
					g.setColor(0);
				}
				else if(fuseStep==6){
					g.setColor(0xFFFFFF);
				}
				else if(fuseStep==7){
					// The price is 100 coins per entryIndex of the result, so a result with
					// entryIndex 3 costs 300; inputs are consumed only when the player can pay.
					this.resultItem=GameScreen.choose(inputs[0], inputs[1]);
					boolean resultok=false;
					if(resultItem==null){
						GameScreen.addPendingLine("Vật phẩm đã chọn không thể hợp thành");
					}else{
						if(GameScreen.coins>=resultItem.entryIndex*100){
							GameScreen.coins-=resultItem.entryIndex*100;
							GameScreen.addPendingLine(new StringBuffer(16).append("Mất*").append(this.resultItem.entryIndex*100).append("/金币").toString());
							this.game.player.consumeItems(inputs[0].typeIndex, inputs[0].entryIndex, inputs[0].count);
							this.game.player.consumeItems(inputs[1].typeIndex,inputs[1].entryIndex , inputs[1].count);
							
							inputs[0]=null;
							inputs[1]=null;
							resultok=true;
						}else{
							GameScreen.addPendingLine("Không đủ tiền");
						}
					}
					if(resultok){
						resultOffsetY=0;
						orbitX=0;
						orbitY=20;
					}else{
						// On failure the step is reset here and then raised to 1 by the increment
						// below, which is harmless because pressing fuse sets it back to 0.
						fusing=false;
						fuseStep=0;
					}
				}
				fuseStep++;
				// Flash frames cover the whole game area and return early, so the selection frame,
				// list and dialogs are not drawn on those frames.
				g.fillRect(0, 0, GameScreen.canvas.gameAreaWidth, GameScreen.canvas.gameAreaHeight);
				return;
			}
			//拼接进行中动画
			if(fuseStep<=7){
				g.setColor(0x8DEEEE);
				// The sparkle line moves through 4 rows 7 pixels apart, changing every 2 ticks.
				g.drawLine(originX+70+65, originY+63+7*(GameScreen.frameTick/2%4), originX+70+65+15, originY+63+7*(GameScreen.frameTick/2%4));
			}
			drawSlot(g, centerX+orbitX-9, centerY+orbitY-9, 1);
			// The slots are drawn at mirrored offsets from the centre, so slot 1 sits below and
			// slot 0 above when orbitY is positive.
			drawSlot(g, centerX-orbitX-9, centerY-orbitY-9, 0);
		}
		int selX=0,selY=0;//选中框的坐标
		switch(mode)
		{
			case 0://正常
				if(this.selectedSlot==0){
					selX=originX+50+10;
					selY=originY+41;
				}
				else if(selectedSlot==1){
					selX=originX+50+10;
					selY=originY+81;
				}
				else if(selectedSlot==2){
					// When the button is selected it gets its highlight tile instead of the frame
					// rectangle, and only while it is not showing the pressed tile.
					if(flashTimer<=0)DrawUtil.drawImageCell(g, buttonBgImage, originX+108, originY+94, 36, 12, 0);//未开始UI动画
				}
				break;
			case 1://选择物品
				// The cell position is relative to the first visible row: 5 columns, 21-pixel
				// pitch.
				int cell=listIndex-scrollOffset;
				selX=originX+36+(cell%5)*21;
				selY=originY+117+(cell/5)*21;
				break;
			case 2://是否取出已经放入的物品
			case 3://是否确定物品放入
				break;
			case 4:
				break;
			default:
				break;
		}
		if(flashTimer>0){
			DrawUtil.drawImageCell(g, buttonBgImage, originX+108, originY+94, 36, 12, 1);
			flashTimer--;
		}
		DrawUtil.drawImageCell(g, buttonImage, originX+108+8, originY+95, 21, 10, 0);
		int count=items.size();
		g.setColor(0);
		//DRAW ITEM LIST
		for(int i=0;i<15;i++){
			g.fillRect(originX+36+1+(i%5)*21, originY+117+2+(i/5)*21, 20, 20);
			if(scrollOffset+i<count){
				ItemConfig.drawItem((StageInfo)items.elementAt(scrollOffset+i), g, originX+36+1+1+(i%5)*21, originY+117+2+(i/5)*21, true);
			}
		}
		//物品列表的滚动
		int positionbarY=118;
		if(count>15){
			// 58 is divided first, so with 20 items the step is 58/4 = 14 pixels per scrolled row,
			// and an offset of 5 moves the marker to 132.
			positionbarY+=58/(count/5)*(scrollOffset/5);
		}
		g.setColor(0);
		g.fillRect(originX+36+106, originY+positionbarY, 7, 7);
		g.setColor(0xFF8B01);
		g.fillRect(originX+36+106+2, originY+positionbarY+2,3,3);
		boolean confirmMode=mode==2||mode==3;
		if(confirmMode){
			StringBuffer prompt=new StringBuffer(13).append("Có cầm không *");
			if(mode==3){
				prompt.append(ItemConfig.getEntry(((StageInfo)items.elementAt(listIndex)).typeIndex, ((StageInfo)items.elementAt(listIndex)).entryIndex).name);
				prompt.append("/放入");
			}
			else{
				prompt.append(ItemConfig.getEntry(inputs[selectedSlot].typeIndex, inputs[selectedSlot].entryIndex).name);
				prompt.append("/卸下");
			}
			int[] xy=DrawUtil.drawDialog(this.game, prompt.toString(), g, popupSelection);
			// The arrow bobs 0 to 2 pixels sideways, moving every 3 ticks.
			g.drawImage(GameScreen.arrowIcon, xy[0]+5 + GameScreen.frameTick/3%3, xy[1]-6, 0);
		}
		if(!(mode==0&&selectedSlot==2)){
			if(mode==0||mode==1){
				g.setColor(0xB7FF01);
				g.drawRect(selX, selY, 21, 21);
				g.drawRect(selX+1, selY+1, 19, 19);
			}
		}
		if(mode==4){
			// The quantity box is four characters wide plus padding, with its right and bottom
			// edges fixed at origin offsets 120 and 110.
			DrawUtil.drawFrame(g, originX+120-((GameCanvas2.fontCharWidth<<2)+10), originY+110-(GameCanvas2.fontHeight+10), (GameCanvas2.fontCharWidth<<2)+10, GameCanvas2.fontHeight+10, true, 2);
			DrawUtil.drawColoredText(g, new StringBuffer(5).append("@数目/ ").append(this.quantity).toString(), originX+120-((GameCanvas2.fontCharWidth<<2)+10)+5, originY+110-(GameCanvas2.fontHeight+10)+5, 0);
		}
	}
	public final void update(){
		if(fusing){
			GameScreen.canvas.clearKeys();return;
		}
		if(mode==0){
			switch(GameCanvas2.keyState){
				case 1:case 8:
				case 512:case 8192:
					this.selectedSlot--;
				{//选择格子
					// Up and left keys wrap from slot 0 to the button (2), and down and right keys
					// wrap from the button back to slot 0.
					if(selectedSlot<0)selectedSlot=2;
				}
				break;
				case 2:case 4:
				case 2048:case 32768:
					this.selectedSlot++;
				{
					if(selectedSlot>2)selectedSlot=0;
					}
				break;
				case 16:case 4096:
				{
					if(selectedSlot==2){
						// Fusing starts only when both slots are filled; flashTimer gives the
						// button 3 pressed frames.
						if(!(inputs[0]!=null&&inputs[1]!=null)){
							GameScreen.addPendingLine("Xin để Item vào trước");
							break;
						}
						{
							fusing=true;
							fuseStep=0;
							flashTimer=3;
						}
					}
					else{
						if(inputs[selectedSlot]==null){//原来是空则打开物品栏
							{//需要至少2个合成材料
								if(items==null||items.size()<2){
									GameScreen.addPendingLine("Balô không đủ vật liệu");
									GameScreen.canvas.clearKeys();return ;
								}
							}
							// The bag list can shrink after a fusion, so the old cursor is clamped
							// to the last item before its description is shown.
							if(listIndex>items.size()-1){
								listIndex=items.size()-1;
							}
							game.setCaption(ItemConfig.describe((StageInfo)items.elementAt(listIndex)), true);
							// From mode 0 this moves to mode 1, the item list.
							mode++;
						}
						else{
							mode=2;
						}
					}
				}
				break;
				case 64:
				{
					GameScreen.popState();
				}
				break;
			}
		} else if(mode==1){
			switch(GameCanvas2.keyState)
			{
				case 1:case 512:
					listIndex-=5;
				// Moving up from the first row is undone, so the cursor stays where it was.
				if(listIndex<0)listIndex+=5;
					if(listIndex-scrollOffset<0){
						scrollOffset=(listIndex/5)*5;
					}
					game.setCaption(ItemConfig.describe((StageInfo)items.elementAt(listIndex)), true);
					break;
				case 2:case 32768://向下一行
					listIndex+=5;
					{
						// If the row below exists but is shorter, the cursor jumps to the last
						// item. With 12 items, moving down from 8 gives 13, which is reverted to
						// 8, and because row 1 is less than 12/5=2 the cursor goes to 11. From 11
						// it stays at 11.
						if(listIndex>=items.size()){//如果最后一行列数控制
							listIndex-=5;
							if(listIndex/5<items.size()/5){
								listIndex=items.size()-1;
							}
						}}
					{
						if(listIndex-scrollOffset>14){//移动（1行5项 3行15项刚刚放得下）
							// The grid scrolls so the cursor lands in the third visible row; with
							// cursor 15 and offset 0 the offset becomes ((1/5)+1)*5 = 5.
							scrollOffset=(((listIndex-14)/5)+1)*5;
						}
					}
					game.setCaption(ItemConfig.describe((StageInfo)items.elementAt(listIndex)), true);
					break;
				case 4:case 2048:
					listIndex--;
					if(listIndex<0){
						listIndex=0;
					}
					{
						if(listIndex-scrollOffset<0){//独立控制拼接卷轴
							scrollOffset=(listIndex/5)*5;
						}
					}
					game.setCaption(ItemConfig.describe((StageInfo)items.elementAt(listIndex)), true);
					break;
				case 8:case 8192:
					listIndex++;
					if(listIndex>=items.size()){
						listIndex--;
					}
					{//移动
						if(listIndex-scrollOffset>14){
							scrollOffset=(((listIndex-14)/5)+1)*5;
						}
					}
					game.setCaption(ItemConfig.describe((StageInfo)items.elementAt(listIndex)), true);
					break;
				case 16:case 4096:
				{
					// Only type 8 items can go into a slot, and choosing one opens the quantity
					// picker starting at 0.
					if(((StageInfo)items.elementAt(listIndex)).typeIndex==8){
						this.mode=4;this.quantity=0;
					}else{
						GameScreen.addPendingLine("Mời chọn vật liệu hợp thành");
					}
				}this.game.caption=null;
				break;
				case 64:
				{
				this.mode=0;
				this.game.caption=null;
				}
				break;
			}
		}
		else if(mode==2||mode==3){
			switch(GameCanvas2.keyState){
				case 1:case 4:
				case 512:case 2048:
					popupSelection--;
					if(popupSelection<0)popupSelection=1;
					break;
				case 2:case 8:
				case 8192:case 32768:
					popupSelection++;
					if(popupSelection>1)popupSelection=0;
					break;
				case 16:case 4096:
					if(popupSelection==1){//运行选择
						if(mode==3)//取出选择物品
						{
							StageInfo chosen=(StageInfo)items.elementAt(listIndex);
							// Confirming puts in a new entry with the picked quantity, which is
							// what consumeItems later removes from the bag.
							inputs[this.selectedSlot]=new StageInfo (chosen.typeIndex,chosen.entryIndex);
							inputs[this.selectedSlot].count=quantity;
						}else{
							inputs[selectedSlot]=null;
						}
					}
					// Confirm or cancel both return to the main mode and reset the dialog choice
					// to its first option.
					this.mode=0;
					popupSelection=0;
					break;
			}
		}
		else if(mode==4){
			switch(GameCanvas2.keyState)
			{
				case 2:case 8:
				case 8192:case 32768:
					quantity--;
					if(quantity<0)quantity=0;
					break;
				case 1:case 4:
				case 512:case 2048:
					quantity++;
					{
						//判断数字是否超越了现有数量
						StageInfo selected=(StageInfo)items.elementAt(listIndex);
						// The cap is the total count over every bag stack with the same type and
						// entry, so split stacks add up.
						int ownedCount=0;
						int size=game.player.bagItems.size();
						for(int i=0;i<size;i++){
							StageInfo owned=(StageInfo)game.player.bagItems.elementAt(i);
							if(owned.typeIndex==selected.typeIndex&&owned.entryIndex==selected.entryIndex){
								ownedCount+=owned.count;
							}
						}
						if(quantity>ownedCount)quantity--;
					}
					break;
				case 16:case 4096:
					mode=3;
					break;
				case 64:
					mode=0;
					break;
			}
		}
		// Keys are cleared after each update so one press acts once.
		GameScreen.canvas.clearKeys();
	}
}
