/*
 * Drives a sprite effect whose action is chosen by a type code from 1 to 19. setAction first asks
 * the owning screen for approval, then loads the frame range, speed and facing for that type. tick
 * advances most types and moves one-shot types on to a follow-up action, while onIdle advances
 * types 1, 6 and 12, which tick leaves alone. render draws the current frame at the unit's
 * position and then calls the screen's update, so the screen given to the constructor serves both
 * the approval check and that update.
 */
package st.effect;

import game.GameScreen;
import game.MapScene;
import app.sprite.Unit;

/**
 * Анимированный эффект; сцена может отклонить смену действия.
 */
public final class ActorEffect extends Unit
{


	private GameScreen scene;

	public ActorEffect(GameScreen screen)
	{
		scene = screen;
		priority = 2;
	}

	/**
	 * Each case sets baseFrame (first layer), divisor (ticks per layer) and duration (layers per
	 * cycle), and copies newLevel into level. Level 1 sets mode 2, level 0 sets mode 0, and any
	 * other level leaves mode as it was. A type outside 1 to 19 only stores the type and zeroes
	 * timer and frame.
	 */
	@Override
	public final void setAction(int newType, int newLevel)
	{
		// When the screen refuses, nothing changes, so type, timer and frame keep their values and
		// the current animation carries on.
		if (!scene.handleKey(newType, newLevel))
		{
			return;
		}
		type = newType;
		timer = 0;
		frame = 0;
		switch (newType)
		{
		case 1:
			baseFrame = 421;
			duration = 0;
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 6;
			break;
		case 2:
			baseFrame = 431;
			duration = 0;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 8;
			break;
		case 3:
			baseFrame = 305;
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 2;
			break;
		case 4:
			baseFrame = 305;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 1;
			break;
		case 5:
			// Types 5 and 18 start at layer 307 for level 0 and at 310 for any other level; tick
			// recomputes this base on every step.
			if (newLevel == 0)
			{
				baseFrame = 307;
			}
			else
			{
				baseFrame = 310;
			}
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 4;
			break;
		case 6:
		// Types 6 and 12 share layers and timing and differ only in render, where type 12 is drawn
		// 20 lower.
		case 12:
			baseFrame = 383;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 4;
			break;
		case 7:
			baseFrame = 170;
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 4;
			break;
		case 8:
			baseFrame = 311;
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 4;
			break;
		case 9:
			baseFrame = 401;
			duration = 0;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 7;
			break;
		case 10:
			baseFrame = 223;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 2;
			break;
		case 11:
		{
			baseFrame = 209;
			duration = 0;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 2;
			break;
		}
		case 13:
			baseFrame = 343;
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 2;
			break;
		case 14:
			baseFrame = 192;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 2;
			break;
		case 15:
			baseFrame = 270;
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 4;
			break;
		case 16:
			baseFrame = 274;
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 5;
			break;
		case 17:
			baseFrame = 283;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 11;
			break;
		case 18:
			if (newLevel == 0)
			{
				baseFrame = 307;
			}
			else
			{
				baseFrame = 310;
			}
			divisor = 1;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 3;
			break;
		case 19:
			baseFrame = 202;
			divisor = 2;
			level = newLevel;
			if (level == 1)
			{
				mode = 2;
			}
			else
			{
				if (level == 0)
				{
					mode = 0;
				}
			}
			frame = baseFrame;
			duration = 7;
			break;
		}
	}

	/**
	 * Looping types wrap timer to 0 once timer / divisor reaches duration, so frame runs from
	 * baseFrame to baseFrame + duration - 1. For type 2 (divisor 2, duration 8), timers 0 to 15
	 * give layers 431 to 438, each shown for two ticks, and timer 16 wraps back to 431.
	 */
	@Override
	public final void tick()
	{
		super.tick();
		switch (type)
		{
		// Type 1 is stepped by onIdle instead, as are types 6 and 12, which fall through to the
		// default here.
		case 1:
			break;
		case 2:
		case 11:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			return;
		// One-shot types hand over when their cycle ends: 3 and 8 go to 5, 9 to 11, 14 to 5, and
		// the rest below to 2, keeping the current level. If the screen refuses, only the timer
		// reset takes effect and the same cycle plays again.
		case 3:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
				setAction(5, level);
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 4:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
				setAction(2, level);
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 5:
		{
			// The base is re-picked every tick, so a change of level or of flag 1 switches the
			// layer set mid-loop: 307 or 310 normally, 427 or 430 with flag 1 set.
			if (level == 0)
			{
				baseFrame = 307;
			}
			else
			{
				baseFrame = 310;
			}
			if (hasFlag(1))
			{
				if (level == 0)
				{
					baseFrame = 427;
				}
				else
				{
					baseFrame = 430;
				}
			}
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			// Only level 1 plays backwards from the higher base: with duration 4 and divisor 1 it
			// shows 310, 309, 308, 307, while level 0 shows 307 to 310.
			if (level == 1)
			{
				frame = baseFrame - (timer / divisor);
			}
			return;
		}
		case 7:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
				setAction(2, level);
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 8:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
				setAction(5, level);
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 9:
			timer++;
			if ((timer / divisor) >= duration)
			{
				setAction(11, level);
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 10:
			timer++;
			if ((timer / divisor) >= duration)
			{
				// Type 10 plays once and then holds its last layer: with duration 2 and divisor 2
				// the timer is pinned at 3, giving layer 224 on every later tick.
				timer = (duration * divisor) - 1;
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 13:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
				setAction(2, level);
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 14:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
				// This local shadows the field and reverses the level for the next action, so
				// level 1 becomes 0 and any other level becomes 1.
				int mode = 1;
				if (level == 1)
				{
					mode = 0;
				}
				setAction(5, mode);
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 15:
		case 16:
			timer++;
			if ((timer / divisor) >= duration)
			{
				setAction(2, level);
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 17:
			timer++;
			if ((timer / divisor) >= duration)
			{
				// The session timer starts when type 17 finishes, just before the switch to type
				// 2, whether or not the screen accepts that switch.
				GameScreen.startSessionTimer();
				setAction(2, level);
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			break;
		case 18:
		{
			// Type 18 works like type 5 without the flag check and with a three-layer loop: 307 to
			// 309 for level 0, 310 down to 308 for level 1.
			if (level == 0)
			{
				baseFrame = 307;
			}
			else
			{
				baseFrame = 310;
			}
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			if (level == 1)
			{
				frame = baseFrame - (timer / divisor);
			}
			return;
		}
		case 19:
			timer++;
			if ((timer / divisor) >= duration)
			{
				setAction(2, level);
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			return;
		default:
			return;
		}

	}

	/**
	 * Advances the types that tick skips, with the same wrap rule: type 1 loops layers 421 to 426,
	 * one per call, and types 6 and 12 loop 383 to 386, two calls each.
	 */
	@Override
	public final void onIdle()
	{
		super.onIdle();
		switch (type)
		{
		case 1:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			return;
		case 6:
		case 12:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
			}
			frame = baseFrame + (timer / divisor);
			break;
		}
	}

	/**
	 * offsetX and offsetY store the distance from the drawing point to the sprite's centre. With
	 * mode 2 the anchor is measured from the right edge: for width 40 and anchor x 10 the sprite
	 * is drawn at posX - 30 with offsetX -10, against posX - 10 and offsetX 10 in other modes.
	 */
	@Override
	public final void render(boolean scroll)
	{
		int offset = 0;
		int top = 0;

		switch (type)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		{
			offset = 0;
			// From chapter 3 on, type 6 is nudged one unit sideways: left when mode is 2, right
			// otherwise.
			if (type == 6)
			{
				if (GameScreen.chapter >= 3)
				{
					if (mode == 2)
					{
						offset = -1;
					}
					else
					{
						offset = 1;
					}
				}
			}
			top = 0;
			if (type == 12)
			{
				top = 20;
			}

			cache.selectLayer(frame);
			if (mode == 2)
			{
				offsetX = -(cache.getWidth() - cache.getAnchorX()) + (cache.getWidth() / 2);
				offsetY = -cache.getAnchorY() + (cache.getHeight() / 2);
				// With scroll set, posX and posY are taken as world coordinates and converted
				// through the map scene; otherwise they are drawn as screen positions.
				if (scroll)
				{
					cache.drawCurrentWithFlags(MapScene.worldToScreenX(posX) - (cache.getWidth() - cache.getAnchorX()) + offset, MapScene.worldToScreenY(posY) - cache.getAnchorY() + top, 20, mode, -1);
					break;
				}
				cache.drawCurrentWithFlags(posX - (cache.getWidth() - cache.getAnchorX()) + offset, posY - cache.getAnchorY() + top, 20, mode, -1);
				break;
			}
			offsetX = -cache.getAnchorX() + (cache.getWidth() / 2);
			offsetY = -cache.getAnchorY() + (cache.getHeight() / 2);
			if (scroll)
			{
				cache.drawCurrentWithFlags(MapScene.worldToScreenX(posX) - cache.getAnchorX() + offset, MapScene.worldToScreenY(posY) - cache.getAnchorY() + top, 20, mode, -1);
				break;
			}
			cache.drawCurrentWithFlags(posX - cache.getAnchorX() + offset, posY - cache.getAnchorY() + top, 20, mode, -1);
			break;
		}
		}

		// The screen is updated after every render call, including for types that draw nothing.
		scene.update();
	}
}
