/*
 * Eyes drives exploration. It caches discovered springs, tracks scouts, and keeps a wrapped map of
 * explored cells summarised per 3x3 block. Scan handles one insect: it inspects neighbouring
 * cells, records new springs, creates bases at rich ones, picks at most one move order, marks the
 * surrounding 3x3 cells as explored, and otherwise steers a scout toward unexplored blocks.
 * AnalizeSituation runs once per turn, rotating the per-turn target sets and computing the
 * explored fraction that ScoutsNead uses. InitReconnaisance must run before everything else.
 */
package GreenTea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import universum.bi.BeingInterface;
import universum.bi.Constants;
import universum.bi.Event;
import universum.bi.EventKind;
import universum.bi.Location;
import universum.bi.PointInfo;
import universum.util.Util;

//реализует логику разведки
abstract class Eyes {

	//кэш найденных источников
	private static Hashtable<Location,Food> springs;
	//разведчики
	public static HashSet<Locust.Info> scouts;
	//карта разведанных клеток
	private static ExplorationMap expMap;

	/**
	 * map holds 0 or 1 per cell, and miniMap counts the explored cells of each 3x3 block, so a
	 * full block reads 9. All coordinates wrap at the edges.
	 */
	static class ExplorationMap {
		private int[][] map;
		private final int width;
		private final int height;

		private int[][] miniMap;
		private final int miniWidth;
		private final int miniHeight;

		public ExplorationMap(int width, int height) {
			this.width=width;
			this.height=height;
			map= new int[this.width][this.height];

			//по одной клетке мини-карты на квадрат 3Х3
			miniWidth=width/3;
			miniHeight=height/3;
			miniMap= new int[miniWidth][miniHeight];
			for(int i=0;i<width;i++)
				for(int j=0;j<height;j++)
					map[i][j]= 0;
		}

		//ближайший неразведанный квадрат, обходя кольцами вокруг точки
		public Location GetNearest(int x, int y, int radius) {
			int mx=getMiniX(x);
			int my=getMiniY(y);
			ArrayList<Location> list= new ArrayList<Location>();
			for(int ring=0;ring< radius;ring++) {
				for(int i=-ring;i<=ring;i++) {
					if(getMiniVal(mx+ring,my+i)<9) {
						Location l= X.bi.createLocation(MiniXToX(mx+ring), MiniYToY(my+i));
						if(!returned.contains(l))
							list.add(l);
					}
					if(getMiniVal(mx-ring,my+i)<9) {
						Location l= X.bi.createLocation(MiniXToX(mx-ring), MiniYToY(my+i));
						if(!returned.contains(l))
							list.add(l);
					}
				}
				for(int i=-ring+1;i<ring;i++) {
					if(getMiniVal(mx+i,my+ring)<9){
						Location l= X.bi.createLocation(MiniXToX(mx+i), MiniYToY(my+ring));
						if(!returned.contains(l))
							list.add(l);
					}
					if(getMiniVal(mx+i,my-ring)<9){
						Location l= X.bi.createLocation(MiniXToX(mx+i), MiniYToY(my-ring));
						if(!returned.contains(l))
							list.add(l);
					}
				}
				if(!list.isEmpty())
					break;
			}
			if(list.isEmpty())
				return null;
			return list.get(Util.rnd(list.size()));
		}

		//рассчитывает клетку независимо от размера экраны
		public int getMiniVal(int mx, int my) {
			return miniMap[Cicle(mx, miniWidth)][Cicle(my, miniHeight)];
		}

		public int getMiniVal(Location pos) {
			return getMiniVal(getMiniX(pos.getX()), getMiniY(pos.getY()));
		}

		private int getMiniX(int x) {
			return Cicle(Cicle(x,width)/3, miniWidth);
		}
		private int getMiniY(int y) {
			return Cicle(Cicle(y,height)/3, miniHeight);
		}

		/**
		 * Converts a block to its centre cell, for example block 2 to x 7.
		 */
		private int MiniXToX(int mx) {
			return Cicle(3*Cicle(mx,miniWidth)+1,width);
		}

		private int MiniYToY(int my) {
			return Cicle(3*Cicle(my,miniHeight)+1,height);
		}

		//отмечает разведанными клетки 3Х3 вокруг точки
		public void Mark(int x, int y) {
			for(int i=x-1;i<=x+1;i++)
				for(int j=y-1;j<=y+1;j++)
					if(map[Cicle(i,width)][Cicle(j,height)]==0)
					{
						map[Cicle(i,width)][Cicle(j,height)]=1;
						miniMap[getMiniX(i)][getMiniY(j)]++;
					}

		}

		/**
		 * Wraps val into [0,max) by repeated steps, for example -1 to 9 and 23 to 3 for max 10.
		 * max must be positive or the loops never end.
		 */
		private int Cicle(int val, int max) {
			while(val<0)
				val+=max;
			while(val>=max)
				val-=max;
			return val;
		}
	}



	//маппинг навигации у разведчика
	//  5 4 3
	//  6 x 2
	//  7 0 1
	private static final Integer[] movemap3= {0,3,6,26,47,44,41,21};
	private static final Integer[] movemap10= {154,157,160,222,285,282,279,217};

	//цели, выбранные на этом и прошлом ходу
	private static HashSet<Location> returned;
	private static HashSet<Location> returnedLastTurn;

	public static final int maxScouts= 300;
	private static float percentsReconnaised;

	/**
	 * For example, at 40% explored with 50 scouts, (0.6*300)-50 gives 130. The result goes
	 * negative once scouts exceed the quota.
	 */
	public static int ScoutsNead() {
		return (int)(
			(1f-PersentsReconnaised()) * maxScouts
			) - scouts.size();
	}

	private static float PersentsReconnaised() {
		return percentsReconnaised;
	}

	public static void AnalizeSituation() {
		float sum=0;
		returnedLastTurn.clear();
		returnedLastTurn.addAll(returned);
		returned.clear();
		for(int i=0;i<expMap.miniWidth;i++) {
			for(int j=0;j<expMap.miniHeight;j++) {
				sum+=expMap.getMiniVal(i, j);
			}
		}
		// Each block contributes up to 9 explored cells, so this is the explored share of all
		// cells.
		percentsReconnaised=sum/(9*expMap.miniWidth*expMap.miniHeight);
		if(X.bi.getTurnsCount()%10==0)
			X.Out("Ход: "+X.bi.getTurnsCount()+". разведано: "+(100*percentsReconnaised)+"%");
	}

	//----------------------------------------------------------------------
	public static void InitReconnaisance() {
		springs= new Hashtable<Location,Food>();
		scouts= new HashSet<Locust.Info>();
		expMap= new ExplorationMap(
			Constants.getWidth(), Constants.getHeight()
			);
		returned= new HashSet<Location>();
		returnedLastTurn= new HashSet<Location>();
	}

	//для разведчиков
	public static Event Scan() {
		BeingInterface bi= X.bi;
		Locust.Info info= X.info;
		//мотаем головой и получае информацию по всей вокруг
		List<PointInfo> npList= bi.getNeighbourInfo(info.getInsect());
		ArrayList<PointInfo> nearPoints= new ArrayList<PointInfo>(npList);
		nearPoints.add(info.getPosInfo());
		PointInfo trooperPosInfo= info.getPosInfo();
		Location posTrooper= trooperPosInfo.getLocation();
		float growthRate= trooperPosInfo.getGrowthRate(info.getInsect());

		//если стоим на незащищенной базе - остаемся её защищать
		if(springs.containsKey(posTrooper) && growthRate>=Food.growthForBase )
		{
			Base base=Base.bases.get(posTrooper);
			if(base!=null &&
				base.state==BaseState.UNSEQURE) {
				Queen.RegisterProf(info, Work.PASSIVE_DEFENDER);
			}
		}

		// Only the first order found is kept, but every new spring is still recorded.
		Event order = null; //первый найденный приказ
		for(PointInfo posInfo: nearPoints)
		{
			growthRate= posInfo.getGrowthRate(info.getInsect());
			// Weak springs and already-known springs are skipped, so each spring is handled once.
			if( ( growthRate<Food.minGrowth ) )
				continue;
			if( springs.containsKey(posInfo.getLocation()) )
				continue;
			float energy= posInfo.getCount(info.getInsect());
			float maxEnergy= posInfo.getMaxCount(info.getInsect());
			Food findedSpring= new Food(posInfo.getLocation(),
				growthRate,
				maxEnergy
				);
			springs.put(posInfo.getLocation(), findedSpring);
			// A rich spring becomes a base unless the scanner is a passive defender. If the
			// scanner stands on it, it becomes a passive defender. If it is below 15% energy, the
			// base is marked CAPTURED. Otherwise it moves there.
			if(
				( growthRate>=Food.growthForBase ) &&
				( info.prof !=Work.PASSIVE_DEFENDER)
				) {
				Base newBase= new Base(findedSpring, BaseState.UNSEQURE);
				Base.bases.put(posInfo.getLocation(), newBase);
				if(order != null) //приказ уже есть
					continue;
				if(posInfo== info.getPosInfo()) {
					Queen.RegisterProf(info, Work.PASSIVE_DEFENDER);
				}
				else if(info.getEnergy()<info.getMass()*0.15f) {
					newBase.state= BaseState.CAPTURED;
				} else {
					order= new Event(EventKind.ACTION_MOVE_TO, posInfo.getLocation() );
				}
			} else {
				// A low-energy insect accepts any spring holding at least 1 food. Otherwise the
				// spring must hold half the insect's mass: with mass 10, that is 5.
				if( (
					(info.getEnergy()<Locust.Info.minEnergyPercentToBorn*info.getMass()) &&
					(energy>=1f)
					) ||
					(
					(info.getEnergy()>=Locust.Info.minEnergyPercentToBorn*info.getMass()) &&
					(energy>=0.5f*info.getMass())
					)
				) {
					if(order == null && info.prof!=Work.PASSIVE_DEFENDER)
						order= new Event(EventKind.ACTION_MOVE_TO, posInfo.getLocation() );
				}
			}
		}

		expMap.Mark(posTrooper.getX() , posTrooper.getY() );

		// Only scouts explore. The block-centre waypoint is tried first, then the nearest
		// unexplored block within 60 rings, and the insect moves one step toward whichever goal is
		// found.
		if(info.prof==Work.SCOUT)
			if(order == null)
			{
				Location goal= FindNextWayPoint(info.getLocation(), bi.getReachableLocations(info.getInsect()));
				if(goal==null && !bi.getReachableLocations(info.getInsect()).isEmpty())
					goal= expMap.GetNearest(posTrooper.getX(), posTrooper.getY(), 60);

				if(goal!=null) {
					Location nextPos= bi.stepToward(info.getInsect(), goal);

					returned.add(goal);

					order= new Event(EventKind.ACTION_MOVE_TO, nextPos);
				}
		}
		return order;
	}

	private static int NormDir(int dir) {
		while(dir<0)
			dir+=8;
		while(dir>7)
			dir-=8;
		return dir;
	}

	/**
	 * This works only on block centres, where both coordinates are 1 mod 3. An odd direction is
	 * rounded up to even, and the four even directions are then tried in turn starting from it.
	 * The first reachable cell in a non-full block that was not targeted this turn or last turn is
	 * chosen, and its direction is saved.
	 */
	private static Location FindNextWayPoint(Location center, List<Location> points) {
		//из центра квадрата 3Х3 ищем неразведанный квадрат в одном из направлений
		if( (center.getX()%3==1) && (center.getY()%3==1) ) {
			int curDir= X.info.getDir();
			if(curDir%2==1)
				curDir= NormDir(curDir+1);
			int oldDir=curDir;
			Location pos;
			do {
				pos= points.get(movemap10[curDir]);
				if((expMap.getMiniVal(pos)<9) && !returned.contains(pos)
					&& !returnedLastTurn.contains(pos)) {
					X.info.setDir(curDir);
					returned.add(pos);
					return pos;
				}
				curDir= NormDir(curDir+2);
			}	while(curDir!=oldDir);
		}
		return null;
	}

	/**
	 * Among reachable block centres in non-full blocks, this keeps those whose surroundings are
	 * least explored and picks one of them at random.
	 */
	private static Location FindMostRemotePoint(Location center, List<Location> points) {
		ArrayList<Location> mostRecent= new ArrayList<Location>();
		int minReconnaised= Integer.MAX_VALUE;
		int reconnaised;
		int mx, my;
		for ( Location pos : points )
		{
			mx= expMap.getMiniX(pos.getX());
			my= expMap.getMiniY(pos.getY());
			if( (pos.getX()%3==1) && (pos.getY()%3==1) ) {
				if( expMap.getMiniVal(mx, my)<9 )
				{
					reconnaised= Reconnaised(mx, my);
					if( reconnaised==minReconnaised) {
						mostRecent.add(pos);
					} else if( reconnaised < minReconnaised ) {
						mostRecent.clear();
						mostRecent.add(pos);
						minReconnaised= reconnaised;
					}
				}
			}
		}
		if( mostRecent.isEmpty())
			return null;
		return mostRecent.get(Util.rnd(mostRecent.size()));
	}

	/**
	 * Sums the explored counts of the 7x7 blocks around (mx,my), with wrapping.
	 */
	private static int Reconnaised(int mx, int my) {
		int res=0;
		for(int dx=-3;dx<=3;dx++) {
			for(int dy=-3;dy<=3;dy++) {
				res+=expMap.getMiniVal(mx+dx, my+dy);
			}
		}
		if(res>441)
			res=411;
		return res;
	}
}
