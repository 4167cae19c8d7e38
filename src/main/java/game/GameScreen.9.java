package game;

import engine.util.math.RandomUtil;
import app.sprite.Unit;

public final class GameScreen {
	GameMain owner;
	private Camera camera;
	public static Unit hero;
	public boolean started = false;
	public boolean ended = false;
	private int cooldown = 0;
	private boolean godMode = false;
	private int TASK = 0;
	private int LIFE = 0;
	public int state = 0;
	public static int stageNumber = 0;
	public static int areaNumber = 0;
	public static boolean paused;
	public static boolean demoMode;
	public int[] itemCounts;
	public int[] upgradeLevels;
	public static boolean soundOn;
	public int enemyCount;
	private int timeLimit;
	private static long elapsedMillis;
	private boolean[] spawnSlotUsed;
	//Tất cả các đối tượng
	public Unit[] hpams;
	private int[] spawnSlot;
	private int[] offscreenTicks;
	private int[] actionCounter;
	private int[] turnCounter;
	public int[] velocityY;
	public int[] spawnTimers;
	private int[] shotCounts;
	private boolean burstActive;
	private int burstTicks;

	private void updateSprite(int index) {
        this.hpams[index].tick();
        if(this.hpams[index].getType()!=5&&this.hpams[index].getType()!=6) {
        	if(offscreenTicks[index]>=50) {
        		if(this.hpams[index].posX + this.hpams[index].width<=Camera.cameraX-240||
        		this.hpams[index].posX + this.hpams[index].width<=camera.boundLeft||
        		this.hpams[index].posX - this.hpams[index].width>=Camera.cameraX+480||
        		this.hpams[index].posX - this.hpams[index].width>=camera.boundRight)
        		this.hpams[index].setAction(6,hpams[index].getLevel());
        	}
        	this.offscreenTicks[index]++;
        	if(this.hpams[index].posY - this.hpams[index].height>=Camera.cameraY+320) {
        		this.hpams[index].setAction(6,hpams[index].getLevel());
        	}
        	
        	
        }
        
        if (this.hpams[index].getType() == 6) {
        	 this.hpams[index] = null;
        	 // trong các cảnh đặc biệt ô xuất hiện không được giải phóng
        	 if(GameMain.bossPending||Camera.cutsceneActive||Camera.introPlayed||Camera.spawnFrozen||Camera.scrollLocked||Camera.eventLocked)
        	 {}
        	 else spawnSlotUsed[spawnSlot[index]] = false;
        	 
        	 offscreenTicks[index]=0;
        	 actionCounter[index]=0;
        	 turnCounter[index]=0;
        	 return;
         }
        if(!soundOn||(this.hpams[index].getType()==5||this.hpams[index].getType()==6||this.hpams[index].getType()==3))
        switch (this.hpams[index].kind) {//trí tuệ
            case 2:
            case 6:
            case 7:
            case 9:
            case 15:
            case 16:
            case 17:
            case 19:{
            	int step = 3;
            	if(this.hpams[index].kind == 6)
            		step = 6;
            	if(this.hpams[index].kind == 7)
            		step = 8;
            	switch (this.hpams[index].getType()) {
            	case 1:
            		updateRetreat(index);
            	if(camera.moveEnemyX(this.hpams[index].level, index, step, false)){
            		if(this.isThreatening(index) || (this.hpams[index].kind == 7 && RandomUtil.nextInRange(0, 100) > 95)){
            			if (actionCounter[index] == 0)
            				switch(this.hpams[index].kind) {
            				case 16:
            					this.hpams[index].setAction(10,this.hpams[index].level);
            					velocityY[index] = -16;
            					break;
            				case 17:
							case 19:
            					this.hpams[index].setAction(10,this.hpams[index].level);
								velocityY[index] = this.hpams[index].kind == 19 ? -14 : -12 ;
            					break;
            				default:
            					this.hpams[index].setAction(4,this.hpams[index].level);
            					break;
            				}
            			else {//dí nè
            				this.hpams[index].posX += this.hpams[index].level == 1 ? -step : step;
            			}
            			actionCounter[index]++;
                          if(actionCounter[index] > this.getItemReward(index)) actionCounter[index]=0;
                          return;
            		}
            		this.hpams[index].posX += this.hpams[index].level == 1 ? -step : step;
            	}
            	else
            	{
            		this.hpams[index].setAction(1,this.hpams[index].level == 1 ? 0 : 1);
            	}
            	break;
            	case 3:
            		if(!camera.enemyClimbStep(this.hpams[index].level,index))
        			{
            			this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
        			}
            		velocityY[index]+=2;
            		if (velocityY[index] > 20) velocityY[index] = 20;
            		if (!camera.tryEnemyDrop(this.hpams[index].level,index)) {
            			this.hpams[index].posY += velocityY[index];
                        velocityY[index] += 2;
                        if (velocityY[index] > 20) velocityY[index] = 20;
            		}
            		else {this.hpams[index].setAction(11,this.hpams[index].level);}
                	if(velocityY[index] > 10) {velocityY[index] = 10; break;}
            		break;
            	case 4://tấn công
            		if (this.hpams[index].kind == 7){
                		if (this.hpams[index].getTimer() == 1) {
                			spawnEnemy(0,this.hpams[index].posX + (this.hpams[index].level == 1?-20:20),this.hpams[index].posY - this.hpams[index].getHeight()/2,this.hpams[index].level,0);//tạo đối tượng mới
                		}
                    }
            		break;
            	case 10:
            		
            			int xiaoyingVelGain = (this.hpams[index].kind == 17) ? 2 : 5;
                        if (this.hpams[index].timer > xiaoyingVelGain) {
                        	if(!camera.enemyClimbStep(this.hpams[index].level,index))
                			{
                    			this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
                			}
                        	velocityY[index]+=2;
                    		if (velocityY[index] > 20) velocityY[index] = 20;
                    		if (velocityY[index] >= 0) {velocityY[index] = 0;
                    			this.hpams[index].setAction(12,this.hpams[index].level);
                                this.hpams[index].timer = 0;
                    		}
                    		this.hpams[index].posY += velocityY[index];
                        }
            		break;
            	case 12:
            		switch (this.hpams[index].kind) {
            		case 17:
            			if(!camera.enemyClimbStep(this.hpams[index].level,index))
            			{
                			this.hpams[index].posX += this.hpams[index].level == 1 ? -6 : 6;
            			}
            			break;
            		}
                	break;
            }
            break;
            }
            case 3:
            case 11:
            case 18:
            	switch (this.hpams[index].getType()) {
            	case 1:
            		if(!this.isPlayerActive()) {
            			if(camera.moveEnemyX(this.hpams[index].level, index, 3, true)) {
            				 this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
            			}else
            				{ this.hpams[index].setAction(1,this.hpams[index].level == 1 ? 0 : 1);
            				}
            		} 
            		else {
                    	if(Camera.worldToScreenX(this.hpams[index].posX) >= 20 
                    			&&
                    			Camera.worldToScreenX(this.hpams[index].posX) < 220
                    			&&
                    		Math.abs(this.hpams[index].posY - GameScreen.hero.posY) <= 20) {
                            this.hpams[index].setAction(2,this.hpams[index].getLevel());
                        } 
                    	
                    	
                    	else {
                    		
                            if (this.hpams[index].posX - GameScreen.hero.posX > 100 && this.hpams[index].level == 0 && turnCounter[index] >= 10) {
                            	turnCounter[index] = 0;
                            	this.hpams[index].setAction(1,1);
                            }
                            if (this.hpams[index].posX - GameScreen.hero.posX < -100 && this.hpams[index].level == 1 && turnCounter[index] >= 10) {
                            	turnCounter[index] = 0;
                            	this.hpams[index].setAction(1,0);
                            }
                            if(camera.moveEnemyX(this.hpams[index].level, index, 3, true)){
               			 		this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
               		 		}
                            else if(Math.abs(this.hpams[index].posY - GameScreen.hero.posY)>20&&camera.canPlaceCell(this.hpams[index].posX,this.hpams[index].posY,this.hpams[index].level))
                            {
                            	this.hpams[index].posX += this.hpams[index].level == 1 ? -20 : 20;
                            	this.hpams[index].setAction(3,this.hpams[index].level);
                            }
                            else if(turnCounter[index] >= 10){
                            	turnCounter[index] = 0;
    	               		 	this.hpams[index].setAction(1,this.hpams[index].level == 1 ? 0 : 1);
    	               		 }
                            turnCounter[index]++;
                    	}
                    }
            		break;
            	case 2:
            		if(this.isPlayerActive()) {
            			if(Math.abs(this.hpams[index].posY - GameScreen.hero.posY) <= 20 
            					&& Camera.worldToScreenX(this.hpams[index].posX) >= 20
                    			&&
                    			Camera.worldToScreenX(this.hpams[index].posX) < 220) {
            				if(this.isThreatening(index)) {
            					if (actionCounter[index] == 0)
            						this.hpams[index].setAction(4,this.hpams[index].level);
            					
            					actionCounter[index]++;
            					if(actionCounter[index] > 20) { actionCounter[index] = 0;  break;}
            					return;
          				   
          				   }
            				else if(this.hpams[index].level == 1 && GameScreen.hero.posX > this.hpams[index].posX)
            					this.hpams[index].setAction(2,0);
            				else if(this.hpams[index].level == 0 && GameScreen.hero.posX < this.hpams[index].posX)
            					this.hpams[index].setAction(2,1);
            				}
            			else {
            				this.hpams[index].setAction(1, this.hpams[index].getLevel());
            				break;
            			}
            		}
            		else {
            			this.hpams[index].setAction(1, this.hpams[index].getLevel());
            				return;
            			}
            		
            		break;
            		
            	case 4://tấn công
            		if (this.hpams[index].kind == 18)
	        		{
            				if (this.hpams[index].timer == 2) {
            					spawnEnemy(5,this.hpams[index].posX + (this.hpams[index].level == 1?-20:20),this.hpams[index].posY - this.hpams[index].getHeight()/2,this.hpams[index].level,0);
	        			}
            				if (this.hpams[index].timer > 2){
            					if (this.shotCounts[0]== 0){
            						this.hpams[index].setAction(2,this.hpams[index].level);
            						break;
            					}
	                }
	        		}
            		else
            		if (this.hpams[index].timer == 2) {
            			spawnEnemy(this.hpams[index].kind == 3?1:this.hpams[index].kind == 11?4:0
            					,this.hpams[index].posX + (this.hpams[index].kind==3?28:this.hpams[index].kind==11?50:0) * (this.hpams[index].level == 0?1:-1)
            					,this.hpams[index].posY - (this.hpams[index].kind==3?47:this.hpams[index].kind==11?40:0)
            					
            					,this.hpams[index].level,0);//tạo đối tượng mới
            		}
            		break;
            	case 3:
            		if(camera.tryEnemyDrop(this.hpams[index].level,index))
            			this.hpams[index].setAction(1,this.hpams[index].level);
            		else {
            			this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
                        this.hpams[index].posY += 15;
            		}
            		break;
            	
            	}
            		break;
            case 4:
            	switch (this.hpams[index].getType()) {
            	case 1:
            		if(!this.isPlayerActive()) {
            			if(camera.moveEnemyX(this.hpams[index].level, index, 3, true)) {
            				 this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
            			}else
            				{ this.hpams[index].setAction(1,this.hpams[index].level == 1 ? 0 : 1);
            				}
            			break;
            		}
            		if (Math.abs(this.hpams[index].posX - GameScreen.hero.posX) < 60) {
            			if(this.isThreatening(index)) {
            				if (actionCounter[index] == 0)
            					this.hpams[index].setAction(4,this.hpams[index].level);
            				actionCounter[index]++;
            				if(actionCounter[index] > 3) actionCounter[index] = 0;
            				break;
            			}
            			if (Math.abs(this.hpams[index].posY - GameScreen.hero.posY) < 20) {
            				if(this.hpams[index].level == 1 && GameScreen.hero.posX > this.hpams[index].posX)
            					this.hpams[index].setAction(1,0);
            				if(this.hpams[index].level == 0 && GameScreen.hero.posX < this.hpams[index].posX)
            					this.hpams[index].setAction(1,1);
            			}
            			if(camera.moveEnemyX(this.hpams[index].level, index, 3, true)) {
            				this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
            				break;
            			}
            			if(Math.abs(this.hpams[index].posY - GameScreen.hero.posY)>20&&camera.canPlaceCell(this.hpams[index].posX,this.hpams[index].posY,this.hpams[index].level)) {
            				this.hpams[index].posX += this.hpams[index].level == 1 ? -20 : 20;
            				this.hpams[index].setAction(3,this.hpams[index].level);
            				break;
            			}
            			this.hpams[index].setAction(1,this.hpams[index].level == 1 ? 0 : 1);
            			break;
            		}
            		if (this.hpams[index].posX - GameScreen.hero.posX > 60 && this.hpams[index].level == 0 && turnCounter[index] >= 10) {
            			turnCounter[index] = 0;
            			this.hpams[index].setAction(1,1);
            		}
            		if (this.hpams[index].posX - GameScreen.hero.posX < -60 && this.hpams[index].level == 1 && turnCounter[index] >= 10) {
            			turnCounter[index] = 0;
            			this.hpams[index].setAction(1,0);
            		}
            		if(camera.moveEnemyX(this.hpams[index].level, index, 3, true)){
            			this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
            		}
            		else if(Math.abs(this.hpams[index].posY - GameScreen.hero.posY)>20&&camera.canPlaceCell(this.hpams[index].posX,this.hpams[index].posY,this.hpams[index].level))
            		{
            			this.hpams[index].posX += this.hpams[index].level == 1 ? -20 : 20;
            			this.hpams[index].setAction(3,this.hpams[index].level);
            		}
            		else if(turnCounter[index] >= 10){
            			turnCounter[index] = 0;
            			this.hpams[index].setAction(1,this.hpams[index].level == 1 ? 0 : 1);
            		}
            		turnCounter[index]++;
            		break;
            	case 3:
            		if(camera.tryEnemyDrop(this.hpams[index].level,index)) {
            			switch (this.hpams[index].kind) {
            			case 16:
            			case 17:
            			case 19:
            				this.hpams[index].setAction(11,this.hpams[index].level);
            				break;
            			default:
            				this.hpams[index].setAction(1,this.hpams[index].level);
            				break;
            			}
            			break;
            		}
            		this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
            		this.hpams[index].posY += 15;
            		break;
            	}
            	break;
            case 12:
            case 21:
            	switch (this.hpams[index].getType()) {
            	case 1:
            		if (Math.abs(GameScreen.hero.posX - this.hpams[index].posX) <= 30 
            				&& Math.abs(GameScreen.hero.posY - GameScreen.hero.height + 30 - this.hpams[index].posY) <= 10) {
            			if (this.isPlayerActive()) {
            				if (this.cooldown >= 20){
            					if (this.actionCounter[index] == 0) {
            						if (GameScreen.hero.getType() == 1)
                						GameScreen.hero.setAction(14, GameScreen.hero.getLevel());
                					else
                						GameScreen.hero.setAction(14, (this.hpams[index].level == 1?0:1));   		 		
            					}
            					this.actionCounter[index]++;
            					if (this.actionCounter[index] > 5){
            						this.actionCounter[index] = 0;
            					}
            				}
            			}
            		}
            		camera.updateEnemyTracking(index);
            		break;
            	}
            	break;
            case 5:
            	switch (this.hpams[index].getType()) {
            	case 1:
            		if (Math.abs(hero.posX - this.hpams[index].posX) <= 50 
            				&& Math.abs(hero.posY - this.hpams[index].posY) <= 10) {
            			if (this.isPlayerActive()) {
            				if (this.cooldown >= 20){
            					if (this.actionCounter[index] == 0) {
            						if (hero.getType() == 1)
                						hero.setAction(14, hero.getLevel());
                					else
                						hero.setAction(14, (this.hpams[index].level == 1?0:1));   		 		
            					}
            					this.actionCounter[index]++;
            					if (this.actionCounter[index] > 10){
            						this.actionCounter[index] = 0;
            					}
            				}
            			}
            		}
            		camera.updateEnemyDrift(index);
            		break;
            	}
                    break;
            case 8: {
            	int korilFlightAnimationOffset = 0;
            	switch (this.hpams[index].getType()) {
            	case 1:
            		if(camera.moveEnemyX(this.hpams[index].level, index, 6, false)){
            			if(this.isThreatening(index) || RandomUtil.nextInRange(0, 100) > 90){
           			if (this.actionCounter[index] == 0)
       				{
           				this.hpams[index].setAction(4,this.hpams[index].level);
       				}
           			else {
           				this.hpams[index].posX += this.hpams[index].level == 1 ? -6 : 6;
           			}
           			actionCounter[index]++;
                    if(actionCounter[index] > 10) {actionCounter[index] = 0; break;}
                    return;
           		}
            		this.hpams[index].posX += this.hpams[index].level == 1 ? -6 : 6;
            		
            	}
            	else
            	{ this.hpams[index].posY -= 24;
        		this.velocityY[index] = -15;
        		this.hpams[index].setAction(3,this.hpams[index].level);
        		break;
            	}
            		break;
            	case 7:
            	case 8:
            			if(camera.enemyAtWall(index)) {
            				this.hpams[index].posY -= 5;
            				break;
            			}
        		this.hpams[index].posY -= 24;
        		this.velocityY[index] = -15;
        		this.hpams[index].setAction(3,this.hpams[index].level);
        		break;
            	case 3:
            			if(camera.moveEnemy(this.hpams[index].level,index))
            			{
            				break;
            			}
            			else {
            			this.hpams[index].posY += this.velocityY[index];
               			this.hpams[index].posX += ((this.hpams[index].level == 1?-1:1) << 2);
                         this.velocityY[index] += 2;
                         if(this.velocityY[index] > 10) {this.velocityY[index] = 10; break;}
            			}
            		break;
                case 4:
                	if (this.hpams[index].getTimer() == 1) {
                			spawnEnemy(0,this.hpams[index].posX + (this.hpams[index].level == 1?-20:20),this.hpams[index].posY - this.hpams[index].getHeight()/2,this.hpams[index].level,0);//tạo đối tượng mới
                			break;
            		
                	}
            		break;
            	}
            	break;
            }
            case 22:
            	switch (this.hpams[index].getType()) {
            	
                case 1:
                	hpams[index].stepLimit++;
                	if(camera.checkEnemyPath(this.hpams[index].level, index, 3)) {//nếu khả dĩ
               		 this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
               		 if (this.hpams[index].posX < GameScreen.hero.posX && this.hpams[index].level == 1 && Math.abs(this.hpams[index].posY - GameScreen.hero.posY) < 20 && this.turnCounter[index] >= 10) {
               			 turnCounter[index] = 0;
                  		 this.hpams[index].setAction(2,0);
               			break;
               		 }
               		 if (this.hpams[index].posX > GameScreen.hero.posX && this.hpams[index].level == 0 && Math.abs(this.hpams[index].posY - GameScreen.hero.posY) < 20 && this.turnCounter[index] >= 10) {
               			turnCounter[index] = 0;
         	      		 this.hpams[index].setAction(2,1);
               			break;
               		 }
               		 if (this.hpams[index].stepCount < 6 && this.hpams[index].stepLimit >=15) {
		            	     spawnEnemy(7,168,74,hpams[index].level,index);
		            	     hpams[index].stepCount++;
		            	     hpams[index].stepLimit = 0;
               		 }
               	 } else this.hpams[index].setAction(1,this.hpams[index].level == 1 ? 0 : 1);//cạnh tường
                turnCounter[index]++;         	
                break;
            	case 5:
                    if ((elapsedMillis += 1000L) / 1000L > timeLimit && this.hpams[index].deathTimer > 40) {
                        godMode = false;
                        TASK = 0;
                        requestStage(14);
                        return;
                    }
                    godMode = true;
                    TASK = 0;
                    LIFE = 3;
                	break;
            	}
            	break;
            case 20:
            case 10:
            case 25:
            	 if (hero.posX > hpams[index].posX && hpams[index].level == 1) {
                 	hpams[index].setAction(2,0);
                 } else if (hero.posX < hpams[index].posX && hpams[index].level == 0) {
                 	hpams[index].setAction(2,1);
                    }
                 switch (hpams[index].getType()) {
            	
                case 1:
                	if (Math.abs(hero.posX - hpams[index].posX) < 120) {
                		 	hpams[index].setAction(2, (hero.posX > hpams[index].posX ? 0 : 1));
                            break;
                	}
                	else{
                		if(camera.moveEnemyX(this.hpams[index].level, index, 5, false))
           			 {
                			 this.hpams[index].posX += (this.hpams[index].level == 1 ? -1 : 1) * 3;
           			 }
                		else {
                			hpams[index].setAction(2, this.hpams[index].level);
                		}
                		
                	}
                break;
            	case 2:
            		if (Math.abs(hero.posX - hpams[index].posX) > 120) {
            			if(camera.moveEnemyX(this.hpams[index].level, index, 5, false))
            			{
            			hpams[index].setAction(hpams[index].kind==25?2:1, (hero.posX > hpams[index].posX ? 0 : 1));
            				break;
            			}
            		}
        			this.actionCounter[index]++;
                    if (this.actionCounter[index] > this.getItemReward(index)) {
                        this.actionCounter[index] = 0;
                    }
                    if (this.actionCounter[index] == 1) {
                        hpams[index].setAction(4, (hero.posX > hpams[index].posX ? 0 : 1));
                        break;
                    }
                	hpams[index].setAction(2, (hero.posX > hpams[index].posX ? 0 : 1));
                break;
                
            	case 4://bắn ra
            		if (Math.abs(hero.posX - hpams[index].posX) > 120 && camera.moveEnemyX(this.hpams[index].level, index, 5, false))
           			 {
            			hpams[index].setAction((hpams[index].kind==25)?2:1, (hero.posX > hpams[index].posX ? 0 : 1));break;}
            		switch (hpams[index].kind) {
            	case 20:
            		case 25:
            			if (hpams[index].timer== 5){
            			spawnEnemy(hpams[index].kind==20||hpams[index].kind==25?6:3,hpams[index].posX+(15*(hpams[index].level == 0?1:-1)),hpams[index].posY - 64,hpams[index].level,0);
            			}
            			
            			break;
            		default:
            			if (hpams[index].timer / 2 == 2||hpams[index].timer / 2 == 6){
                			if(hpams[index].timer % 2 == 0)
            			spawnEnemy(hpams[index].kind==20||hpams[index].kind==25?6:3,hpams[index].posX+(15*(hpams[index].level == 0?1:-1)),hpams[index].posY - 64,hpams[index].level,0);
            			}
            		break;
            	}
            		if (hpams[index].timer / 2 == 7) {
                        hpams[index].setAction(2, hpams[index].getLevel());
                        break;
                    }
            		break;
                }
            	break;
            case 13:
            	switch (hpams[index].getType()) {
            		case 1:
            			if (Math.abs(this.hpams[index].posX - hero.posX) >= 90 && Math.abs(this.hpams[index].posX - hero.posX) <= 100
            					|| Math.abs(this.hpams[index].posX - hero.posX) < 90 && this.hpams[index].posX <= camera.boundLeft +40) {
            				this.hpams[index].setAction(2, 0);break;}
            			int direction = 0;
            			if	(this.hpams[index].posX > hero.posX -90) {
            				direction=-1;
            				}
            			else {
            				direction = 1;
            				}
            			if (camera.checkEnemyPath(direction == -1 ?1:0, index, 2)) {//nếu khả dĩ
            				this.hpams[index].posX += direction << 1;
            			} else
            				this.hpams[index].setAction(2, 0);//cạnh tường
                        break;
                
            		case 2:
            			if (Math.abs(this.hpams[index].posX - hero.posX) >= 90 && Math.abs(this.hpams[index].posX - hero.posX) <= 100
                				|| Math.abs(this.hpams[index].posX - hero.posX) < 90 && this.hpams[index].posX <= camera.boundLeft +40) {
                			if (this.actionCounter[index] == 0)
   					{
                			this.hpams[index].setAction(4,this.hpams[index].level);
   					}
			   				this.actionCounter[index]++;
			                  if(this.actionCounter[index] > 30) this.actionCounter[index]=0;
			                  return;
               			
				} else{
            				this.hpams[index].setAction(1, (byte)0);return;
            				}
                	case 4:
                		if (this.hpams[index].getTimer()==13){
                			spawnEnemy(2,this.hpams[index].posX + 40,this.hpams[index].posY-38, 0, 0);
                		}
                		break;
                	case 5:
                		elapsedMillis += 1000L;
	                    if (this.hpams[index].deathTimer > 40) {
	                        godMode = false;
	                        TASK = 0;
	                     	requestStage(18);
	                        return;
	                    }
	                    godMode = true;
	                    TASK = 0;
	                    LIFE = 3;
	                    break;
	                }
                	break;
            case 14:
            	
            	switch (hpams[index].getType()) {
        		case 1:
        		if(camera.checkEnemyPath(this.hpams[index].level, index, 3)) {//nếu khả dĩ
        			if(this.isThreatening(index)) {
        				if (this.actionCounter[index] == 0)
        					this.hpams[index].setAction(4, this.hpams[index].level);
        				else
        					this.hpams[index].setAction(2, this.hpams[index].level);
   					
   					actionCounter[index]++;
                      if(actionCounter[index] > 10) {actionCounter[index]=0; break;}
   					return;
      				   	
                	}
                	this.hpams[index].posX += this.hpams[index].level == 1 ? -3 : 3;
                	break;
            	}
            	else
                {this.hpams[index].setAction(1, this.hpams[index].level == 1 ? 0 : 1);
    			return;
                }
                    case 2:
	   					if(this.isThreatening(index)) {
	   						if (this.actionCounter[index] == 0)
		   					{
		   						this.hpams[index].setAction(4,this.hpams[index].level);
		   					}
		   					actionCounter[index]++;
		                    if(actionCounter[index] > 10) {actionCounter[index] = 0; break;}
		                    return;
	      				   	
	      				   }
	       					else{
	       				    this.hpams[index].setAction(1, this.hpams[index].level);
	       				    return;	
	       					}
                    case 5:
                        if ((elapsedMillis += 1000L) / 1000L > timeLimit && this.hpams[index].deathTimer > 40) {
                            godMode = false;
                            TASK = 0;
                            selectStage(11);
                            return;
                        }
                        godMode = true;
                        TASK = 0;
                        LIFE = 3;
                        break;
                }
            	break;
            case 23:
            	this.hpams[index].stepLimit ++;
            	switch (this.hpams[index].getType()) {
                
                case 4:
                	
                	int korilFlightAnimationOffset = 0;
	        		if (this.hpams[index].timer == 14){
	        			spawnEnemy(8,this.hpams[index].posX+(this.hpams[index].level == 1?-45:45),this.hpams[index].posY - 112,this.hpams[index].level,index);
	        			spawnEnemy(8,this.hpams[index].posX+(this.hpams[index].level == 1?45:-45),this.hpams[index].posY - 112,this.hpams[index].level,index);
	        			hpams[index].stepLimit = 0;
	        			hpams[index].stepCount+=2;
	        		}
	        		break;
                case 2:
                	if(hpams[index].stepCount <= 2&&hpams[index].stepLimit > 3) {
                		hpams[index].stepLimit = 0;
		            	hpams[index].setAction(4, this.hpams[index].level);
		            	
                	} else
                		hpams[index].setAction(13, this.hpams[index].level);
                	break;
                case 5:
	                    if (this.hpams[index].deathTimer > 40) {
	                        godMode = false;
	                        TASK = 0;
	                     	requestStage(16);
	                        return;
	                    }
	                    godMode = true;
	                    TASK = 0;
	                    LIFE = 3;
	                    break;
	                case 13:
		                this.hpams[index].posX += this.hpams[index].level == 1 ? -4 : 4;
		                if (this.hpams[index].level == 0 && camera.boundRight - this.hpams[index].posX < 120
		                		|| this.hpams[index].level == 1 && this.hpams[index].posX - camera.boundLeft<120) {
		                	this.hpams[index].setAction(2, (byte)(1 - this.hpams[index].level));break;}
		                	if(hpams[index].stepCount <= 2&&hpams[index].stepLimit > 3) {
		            		hpams[index].stepLimit = 0;
		                	this.hpams[index].setAction(4, this.hpams[index].level);
		                }
		            this.turnCounter[index]++;break;
            	}
                break;
                
            
            case 24:
            	this.hpams[index].stepLimit ++;
            	switch (this.hpams[index].getType()) {
                
                case 17:
                    if (this.hpams[index].timer == 13) {
                    	 spawnEnemy(10, this.hpams[index].posX - 44, this.hpams[index].posY - 30, 1, index);
                    }
                    break;
                case 5:
                    elapsedMillis += 1000L;
                    if (this.hpams[index].deathTimer > 40) {
                        godMode = false;
                        TASK = 0;
                     	selectStage(23);
                        return;
                    }
                    godMode = true;
                    TASK = 0;
                    LIFE = 3;
                    break;
                case 2:
                case 15:
                case 16:
                	if (this.burstActive) {
                		this.burstTicks++;
                		if (this.burstTicks >= 4 && this.burstTicks < 15) {
                		if (this.burstTicks % 2 == 1) {
                			spawnEnemy(9,this.hpams[index].posX - 35,this.hpams[index].posY - 170,1,index);//tạo đối tượng mới
                		}
                		hpams[index].stepLimit = 0;
                		}
                		
                		if (this.burstTicks > 15) {
                			this.burstActive = false;
                			break;
                		}
                	}
                	else {
                		if (this.hpams[index].stepLimit > 30) {
                			this.hpams[index].timer = 0;
                			this.burstActive = true;
                			this.burstTicks = 0;
                			break;
                		}
                	}
                	break;
                case 4:
                	if (this.hpams[index].timer >= 4 && this.hpams[index].timer < 13) {
                		if (this.hpams[index].timer % 2 == 1) {
                			spawnEnemy(9,this.hpams[index].posX - 35,this.hpams[index].posY - 170,1,index);//tạo đối tượng mới
                	}
                		hpams[index].stepLimit = 0;
                	}
                	if (this.hpams[index].getTimer() > 14) {
                		this.hpams[index].setAction(2, this.hpams[index].getLevel());
                	}
                    break;
            }
            	break;
        }
	}
}
