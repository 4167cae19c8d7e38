/*
 * Plays a small set of sprite effects, types 1, 2, 9 and 10, without asking any screen for
 * approval. setAction loads the layer range and speed, and tick advances the timer. render and
 * onAttack both draw layer baseFrame + timer / divisor, so the drawn layer follows the timer.
 */
package st.effect;

import app.sprite.Unit;

public final class FrameEffect extends Unit
{


	public FrameEffect()
	{
		priority = 2;
	}

	@Override
	public final void setAction(int newType, int newLevel)
	{
		type = newType;
		timer = 0;
		frame = 0;
		switch (newType)
		{
		case 1:
			baseFrame = 297;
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
			baseFrame = 303;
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
			duration = 1;
			break;
		case 10:
			baseFrame = 294;
			duration = 0;
			divisor = 4;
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
		case 9:
			baseFrame = 296;
			duration = 0;
			divisor = 3;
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
		}
	}

	@Override
	public final void tick()
	{
		super.tick();
		switch (type)
		{
		// Type 10 plays its two layers once and then stays on the second: at timer 8 (8 / 4 = 2)
		// the timer drops back to 4, so layer 295 is drawn from then on.
		case 10:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = divisor;
				return;
			}
			return;
		case 9:
			timer++;
			// At timer 9 type 9 switches to type 2, whose single layer 303 stays still because
			// tick does nothing for type 2.
			if ((timer / divisor) >= duration)
			{
				timer = 0;
				setAction(2, level);
			}
			switch (timer / divisor)
			{
			case 0:
				frame = baseFrame;
				return;
			case 1:
				frame = 297;
				return;
			case 2:
				frame = 302;
				return;
			default:
				return;
			}
		case 2:
			return;
		case 1:
			timer++;
			if ((timer / divisor) >= duration)
			{
				timer = 0;
			}
			return;
		}
	}

	/**
	 * Left empty, so idle calls do nothing and the inherited onIdle is not run.
	 */
	@Override
	public final void onIdle()
	{
	}

	/**
	 * Draws the same layer at the same position as render but through drawCurrentWithFlags; the
	 * scroll argument is not used, so positions are always taken as given.
	 */
	@Override
	public final void onAttack(int scroll)
	{
		switch (type)
		{
		case 1:
		case 2:
		case 9:
		case 10:
		{
			cache.selectLayer(baseFrame + (timer / divisor));
			if (mode == 2)
			{
				cache.drawCurrentWithFlags(posX - (cache.getWidth() - cache.getAnchorX()), posY - cache.getAnchorY(), 20, mode, 4);
				return;
			}
			cache.drawCurrentWithFlags(posX - cache.getAnchorX(), posY - cache.getAnchorY(), 20, mode, 4);
			return;
		}
		}
	}

	@Override
	public final void render(boolean scroll)
	{
		switch (type)
		{
		case 1:
		case 2:
		case 9:
		case 10:
		{
			cache.selectLayer(baseFrame + (timer / divisor));
			if (mode == 2)
			{
				cache.drawCurrent(posX - (cache.getWidth() - cache.getAnchorX()), posY - cache.getAnchorY(), mode);
				return;
			}
			cache.drawCurrent(posX - cache.getAnchorX(), posY - cache.getAnchorY(), mode);
			return;
		}
		}
	}
}
