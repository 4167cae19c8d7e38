package game;

import core.util.random.Rand;
import app.sprite.Unit;
import app.sprite.UnitFactory;

// Enemy and unit bookkeeping: slot allocation, sizing by unit kind, spawning,
// threat checks and attack steps.
public final class GameScreen
{
	GameScreen2 owner;
	private Coords camera;
	public static Unit hero;
	private int spawnCooldown = 0;
	private boolean busy = false;
	public int mode = 0;
	private static int reservedSlots = 0;
	public static int stage = 0;
	public static int level = 0;
	private static boolean inProgress;
	public static boolean enabled;
	public int[] slotData;
	public int[] slotFlags;
	public int[] slotTimes;
	public static boolean freeze;
	public static int tick;
	public int unitCount;

	// spawnable map objects collected by loadSlots()
	private int[] objectTypes;
	private int[] objectX;
	private int[] objectY;
	private int[] objectParams;
	private int[] objectStates;
	private boolean[] objectUsed;
	private boolean[] objectDone;

	public Unit[] sprites;
	private int[] sourceSlot;   // index into the object list a unit came from, -1 if none
	private int[] idleTicks;
	private int[] attackTicks;
	private int[] patrolTicks;  // counts frames between attacks
	public int[] actorX;
	public int[] actorY;
	public int[] direction;
	public int[] actorFrames;
	public int[] currentAction;

	private int[] enemyId;
	private int[] spawnX;
	private int[] spawnY;
	private int[] dx;
	private int[] dy;
	private int[] spawnId;
	private int[] frameIndex;
	private int[] step;
	private int[] spawnLimit;
	private int[] prevX;
	private int[] prevY;
	private int[] prevDirId;
	private int[] silenceTag;
	private int[] switchedTag;
	private int[] iconOffset;

	private int[] spawnKinds;
	private int[] spawnPointX;
	private int[] spawnPointY;
	private int[] altSpawnPointX;
	private int[] altSpawnPointY;

	/** Whether the hero is in a state in which enemies may attack it. */
	public final boolean isPlayerActive() {
		switch (hero.getType()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 13:
				return true;
			case 5:
				if (!inProgress) {
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/** Allocates the unit slots on first use and clears all of them. */
	public final void reset2()
	{
		if (sprites == null)
		{
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorX = new int[10];
			actorY = new int[10];
			direction = new int[10];
			actorFrames = new int[10];
			currentAction = new int[10];
			iconOffset = new int[10];
		}

		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = null;
			sourceSlot[i] = -1;
			idleTicks[i] = 0;
			attackTicks[i] = 0;
			patrolTicks[i] = 0;
			actorX[i] = 0;
			actorY[i] = 0;
			direction[i] = 0;
			actorFrames[i] = 0;
			currentAction[i] = 0;
		}

		if (spawnId == null)
			allocateArrays();

		for (int i = 0; i < dy.length; i++)
		{
			enemyId[i] = 0;
			spawnX[i] = 0;
			spawnY[i] = 0;
			dx[i] = 0;
			dy[i] = 0;
			spawnId[i] = 0;
			frameIndex[i] = 0;
		}
	}

	private void allocateArrays()
	{
		enemyId     = new int[10];
		spawnX      = new int[10];
		spawnY      = new int[10];
		dx          = new int[10];
		dy          = new int[10];
		spawnId     = new int[10];
		frameIndex  = new int[10];
		step        = new int[10];
		spawnLimit  = new int[10];
		prevX       = new int[10];
		prevY       = new int[10];
		prevDirId   = new int[10];
		silenceTag  = new int[10];
		switchedTag = new int[10];
		iconOffset  = new int[10];
	}

	/** Collects the spawnable objects of the current map. */
	public final void loadSlots()
	{
		final int[] flags = this.camera.world.map.flags();

		int count = 0;

		// entries with bit 15 set are skipped
		for (int s = 0; s < flags.length; s++)
		{
			if ((flags[s] >> 15 & 1) != 1 && this.camera.world.map.active[s] && this.camera.world.map.layers()[s] == 3)
				count++;
		}

		allocateArrays();

		objectTypes = new int[count];
		objectX = new int[count];
		objectY = new int[count];
		objectUsed = new boolean[count];
		objectDone = new boolean[count];
		objectParams = new int[count];
		objectStates = new int[count];

		int p = 0;
		for (int s = 0; s < flags.length; s++)
		{
			if ((flags[s] >> 15 & 1) != 1 && this.camera.world.map.active[s] && this.camera.world.map.layers()[s] == 3)
			{
				objectTypes[p] = this.camera.world.map.types[s];
				objectParams[p] = this.camera.world.map.params[s];
				objectX[p] = this.camera.world.map.xs()[s];
				objectY[p] = this.camera.world.map.ys()[s];
				objectUsed[p] = false;
				objectDone[p] = false;
				objectStates[p] = 0;
				p++;
			}
		}
	}

	/** Sets the collision size of a unit according to its kind. */
	private void setUnitSize(int slot) {
		switch (sprites[slot].kind) {
			case 2:
			case 15:
			case 16:
			case 17:
				sprites[slot].setSize(44, 72);
				return;
			case 3:
				sprites[slot].setSize(60, 78);
				return;
			case 4:
				sprites[slot].setSize(50, 74);
				return;
			case 5:
				sprites[slot].setSize(70, 70);
				return;
			case 6:
				sprites[slot].setSize(50, 70);
				return;
			case 7:
				sprites[slot].setSize(50, 70);
				break;
			case 8:
				sprites[slot].setSize(50, 70);
				return;
			case 9:
				sprites[slot].setSize(44, 72);
				return;
			case 10:
				sprites[slot].setSize(50, 70);
				return;
			case 11:
				sprites[slot].setSize(56, 68);
				return;
			case 12:
			case 21:
				sprites[slot].setSize(80, 80);
				return;
			case 13:
				sprites[slot].setSize(50, 100);
				return;
			case 14:
				sprites[slot].setSize(70, 80);
				return;
			case 18:
				sprites[slot].setSize(50, 71);
				return;
			case 19:
				sprites[slot].setSize(45, 35);
				return;
			case 20:
			case 25:
				sprites[slot].setSize(60, 70);
				return;
			case 22:
				sprites[slot].setSize(50, 70);
				return;
			case 23:
				sprites[slot].setSize(60, 90);
				return;
			case 24:
				sprites[slot].setSize(70, 100);
				return;
			default:
				break;
		}
	}

	/** Spawns a random unit at one of the spawn points if there is room. */
	private void spawnRandom(int waveMode) {
		if (sprites == null) {
			loadSlots();
		}
		if (waveMode == 10) {
			int alive = 0;
			for (int s = 0; s < sprites.length; s++) {
				if (sprites[s] != null) {
					alive++;
				}
			}
			if (alive + reservedSlots >= 10) {
				return;
			}
			if (alive < 3) {
				int point;
				if ((point = Rand.range(0, 3)) <= 1) {
					spawn(8, stage == 4 ? altSpawnPointX[point] : spawnPointX[point], stage == 4 ? altSpawnPointY[point] : spawnPointY[point], point == 0 ? 0 : 1);
					return;
				}
				spawn(Rand.range(0, 1) == 0 ? 7 : 6, stage == 4 ? altSpawnPointX[point] : spawnPointX[point], stage == 4 ? altSpawnPointY[point] : spawnPointY[point], point == 2 ? 0 : 1);
			}
			return;
		}
		int alive = 0;
		for (int s = 0; s < sprites.length; s++) {
			if (sprites[s] != null) {
				alive++;
			}
		}
		if (alive < 4) {
			int point;
			if ((point = Rand.range(0, 3)) <= 1) {
				spawn(8, spawnPointX[point], spawnPointY[point], point == 0 ? 0 : 1);
				return;
			}
			spawn(spawnKinds[Rand.range(0, spawnKinds.length - 1)], spawnPointX[point], spawnPointY[point], point == 2 ? 0 : 1);
		}
	}

	/** Places a unit of the given kind in slot 0. */
	public final void placeFirst(int kind, int facing, int x, int y) {
		if (sprites == null) {
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorX = new int[10];
			actorY = new int[10];
			direction = new int[10];
			actorFrames = new int[10];
			currentAction = new int[10];
		}
		sprites[0] = UnitFactory.create(kind);
		sprites[0].x = x;
		sprites[0].y = y;
		idleTicks[0] = 0;
		attackTicks[0] = 1;
		patrolTicks[0] = 0;
		setUnitSize(0);
		switch (sprites[0].kind) {
			case 22:
			case 24:
				sprites[0].setAction(2, facing);
				break;
			case 23:
				sprites[0].setAction(13, facing);
				break;
			default:
				sprites[0].setAction(1, facing);
				break;
		}
		switch (sprites[0].kind) {
			case 13:
				sprites[0].life = 10;
				return;
			case 24:
				return;
			default:
				sprites[0].life = 10;
				return;
		}
	}

	/** Puts a unit of the given kind into the first free slot. */
	public final void spawn(int kind, int x, int y, int facing) {
		if (sprites == null) {
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorX = new int[10];
			actorY = new int[10];
			direction = new int[10];
			actorFrames = new int[10];
			currentAction = new int[10];
		}
		for (int s = 0; s < sprites.length; s++) {
			if (sprites[s] == null) {
				sprites[s] = UnitFactory.create(kind);
				sprites[s].x = x;
				sprites[s].y = y;
				idleTicks[s] = 0;
				attackTicks[s] = 0;
				patrolTicks[s] = 0;
				setUnitSize(s);
				switch (sprites[s].kind) {
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 12:
					case 15:
					case 16:
					case 17:
					case 21:
						sprites[s].setAction(1, facing);
						return;
					case 10:
					case 13:
					case 14:
					case 20:
					case 22:
					case 25:
					case 26:
						sprites[s].setAction(2, facing);
						return;
					case 23:
						sprites[s].setAction(13, facing);
						break;
					default:
						break;
				}
				return;
			}
		}
	}

	/** Spawns the unit described by map object {@code index} into the first free slot. */
	private void spawnFromObject(int index, int facing) {
		spawnCooldown = 20;
		if (sprites == null) {
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorX = new int[10];
			actorY = new int[10];
			direction = new int[10];
			actorFrames = new int[10];
			currentAction = new int[10];
		}
		for (int s = 0; s < sprites.length; s++) {
			if (sprites[s] == null) {
				sprites[s] = UnitFactory.create(objectTypes[index] - 20);
				sprites[s].x = objectX[index];
				sprites[s].y = objectY[index];
				sourceSlot[s] = index;
				idleTicks[s] = 0;
				attackTicks[s] = 0;
				patrolTicks[s] = 0;
				setUnitSize(s);
				switch (sprites[s].kind) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 12:
					case 15:
					case 16:
					case 17:
					case 19:
					case 21:
						sprites[s].setAction(1, facing);
						return;
					case 10:
					case 13:
					case 14:
					case 18:
					case 20:
					case 22:
					case 25:
					case 26:
						sprites[s].setAction(2, facing);
						return;
					case 23:
						sprites[s].setAction(13, facing);
						break;
					default:
						break;
				}
				return;
			}
		}
	}

	/** Whether the unit faces the hero and the hero is within its reach. */
	private boolean canSeeHero(int slot) {
		if (isPlayerActive()) {
			int range = 0;
			switch (sprites[slot].kind) {
				case 2:
				case 9:
					range = 40;
					break;
				case 3:
				case 7:
				case 8:
				case 11:
					range = 200;
					break;
				case 4:
					range = 60;
					break;
				case 6:
					range = 60;
					break;
				case 13:
					range = 180;
					break;
				case 14:
					range = 100;
					break;
				case 15:
					range = 40;
					break;
				case 16:
				case 17:
				case 19:
					range = 100;
					break;
				case 18:
					range = 150;
					break;
				case 22:
					range = 200;
					break;
				case 23:
					range = 150;
					break;
				default:
					break;
			}
			if (sprites[slot].facing == 1 && sprites[slot].x - hero.x <= range && sprites[slot].x - hero.x >= 0) {
				if (sprites[slot].kind == 23) {
					return true;
				}
				if (Math.abs(sprites[slot].y - hero.y) <= 20) {
					return true;
				}
			}
			if (sprites[slot].facing == 0 && sprites[slot].x - hero.x >= -range && sprites[slot].x - hero.x < 0) {
				if (sprites[slot].kind == 23) {
					return true;
				}
				if (Math.abs(sprites[slot].y - hero.y) <= 20) {
					return true;
				}
			}
		}
		return false;
	}

	/** Horizontal attack reach of the unit in the given slot. */
	private int attackRange(int slot) {
		int range = 0;
		switch (sprites[slot].kind) {
			case 2:
			case 9:
			case 16:
			case 17:
			case 19:
				range = 40;
				break;
			case 3:
			case 7:
			case 8:
			case 11:
				range = 200;
				break;
			case 4:
				range = 60;
				break;
			case 6:
				range = 60;
				break;
			case 13:
				range = 180;
				break;
			case 14:
				range = 100;
				break;
			case 15:
				range = 40;
				break;
			case 18:
				range = 150;
				break;
			case 22:
				range = 200;
				break;
			case 23:
				range = 150;
				break;
			default:
				break;
		}
		return range;
	}

	/** Lets attacking unit kinds strike at the hero once their timer has run. */
	private void updateAttack(int slot) {
		int attacks;
		switch (sprites[slot].kind) {
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 22:
			case 23:
			case 24:
				attacks = 1;
				break;
			default:
				attacks = 0;
				break;
		}
		if (attacks == 0) {
			return;
		}
		if (!isPlayerActive()) {
			return;
		}
		patrolTicks[slot]++;
		if (Math.abs(sprites[slot].y - hero.y) > 20) {
			return;
		}
		if (patrolTicks[slot] < 10) {
			return;
		}
		if (sprites[slot].x < hero.x && sprites[slot].facing == 1 && sprites[slot].x - hero.x <= attackRange(slot)) {
			sprites[slot].setAction(2, 0);
			patrolTicks[slot] = 0;
		}
		if (sprites[slot].x > hero.x && sprites[slot].facing == 0 && sprites[slot].x - hero.x >= -attackRange(slot)) {
			sprites[slot].setAction(2, 1);
			patrolTicks[slot] = 0;
		}
	}
}
