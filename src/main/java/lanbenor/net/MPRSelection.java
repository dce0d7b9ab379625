/*
 * Chooses a subset of one-hop neighbours that together reach every two-hop node, from a table
 * whose rows each start with a neighbour followed by the two-hop nodes reachable through it.
 * getMPR first picks each neighbour that is the only route to some node, then greedily covers what
 * is left, updating per-neighbour and per-node counts after each pick.
 */
package lanbenor.net;

import java.util.Vector;

public class MPRSelection
{
	/**
	 * Reads x rows and y columns, skipping null or empty cells. For rows A: p q and B: q r, p and
	 * r each have one route, so A and then B are chosen.
	 */
	public static String[] getMPR(String[][] list,int x,int y)
	{
		Vector MPR = new Vector();
		Vector S = new Vector();
		// SPrim and MPrim keep first-seen order and never shrink, so they index dMinus and dPlus
		// while S and M lose covered entries.
		Vector SPrim = new Vector();
		Vector M = new Vector();
		Vector MPrim = new Vector();
		int[] dPlus = null;
		int[] dMinus = null;
		for(int i=0;i<x;i++)
		{
			if(list[i][0]!=null && !list[i][0].equals(""))
			{
				M.add(list[i][0]);
				MPrim.add(list[i][0]);
				for(int j=1;j<y;j++)
				{
					if(list[i][j]!=null && !list[i][j].equals(""))
					{
						if(!S.contains((list[i][j])))
						{
							S.add(list[i][j]);
							SPrim.add(list[i][j]);
						}
					}
				}
			}
		}
		// dPlus counts the cells in each neighbour's row; dMinus counts how many rows reach each
		// two-hop node.
		dPlus = new int[M.size()];
		dMinus = new int[S.size()];
		for(int i=0;i<x;i++)
		{
			if(list[i][0]!=null && !list[i][0].equals(""))
			{
				int cpt=0;
				for(int j=1;j<y;j++)
				{
					if(list[i][j]!=null && !list[i][j].equals(""))
					{
						cpt++;
						dMinus[SPrim.indexOf(list[i][j])]++;
						
					}
				}
				dPlus[MPrim.indexOf(list[i][0])]=cpt;
			}
		}
		// select the neighbors that are the only one reaching some two-hop node
		for(int i=0; i < dMinus.length && S.size()>0 ; i++)
		{
			if(dMinus[i]==1)
			{
				
				String w= (String)SPrim.elementAt(i);
				S.removeElement(w);
				String v="";
				int pos= 0;
				for(int j=0; j< x && v.equals(""); j++)
				{
					if( list[j][0]!=null && !list[j][0].equals(""))
					{
						for(int k=1; k< y && v.equals("");k++)
						{
							if(list[j][k] != null && !list[j][k].equals("") && list[j][k].equals(w) )
							{
								v=list[j][0];
							}
							pos=j;
						}
					}
				}
				if(!MPR.contains(v))
					MPR.add(v);
				M.removeElement(v);
				for(int k=1; k<y; k++)
				{
					if(list[pos][k]!=null && !list[pos][k].equals(""))
					{
						S.removeElement(list[pos][k]);
						// Zeroing dMinus keeps a covered node from being picked again later in
						// this loop, and each neighbour reaching it loses one from dPlus.
						dMinus[SPrim.indexOf(list[pos][k])]=0;
						for(int j=0; j< x ;j++)
						{
							if( list[j][0]!=null && !list[j][0].equals(""))
							{
								for(int l=1; l< y ;l++)
								{
									if(list[j][l] != null && !list[j][l].equals("") && list[j][l].equals(list[pos][k]) )
										dPlus[MPrim.indexOf(list[j][0])]--;
								}
							}
						}
					}
				}
			}
		}
		// cover the remaining two-hop nodes, choosing the neighbor with the lowest degree
		while(S.size()!=0)
		{
			String w=(String)S.elementAt(0);
			S.removeElementAt(0);
			int val=-1;
			int max=1000;
			for(int i=0; i< x ;i++)
			{
				int z=1;
				for(; z< y;z++)
				{
					if( list[i][z] !=null && !list[i][z].equals("") && list[i][z].equals(w))
						break;	
				}
				if(z<y)
				{
					// Strict less-than keeps the earliest row on ties.
					if(dPlus[MPrim.indexOf(list[i][0])]<max)
					{
						max=dPlus[MPrim.indexOf(list[i][0])];
						val=i;
					}
				}
			}
			String v=list[val][0];
			if(!MPR.contains(v))
				MPR.add(v);
			M.removeElement(v);
			for(int k=1; k<y; k++)
			{
				if(list[val][k]!=null && !list[val][k].equals(""))
				{
					S.removeElement(list[val][k]);
					dMinus[SPrim.indexOf(list[val][k])]=0;
					for(int i=0; i< x ;i++)
					{
						if( list[i][0]!=null && !list[i][0].equals(""))
						{
							for(int j=1; j< y ;j++)
							{
								if(list[i][j] != null && !list[i][j].equals("") && list[i][j].equals(list[val][k]) )
									dPlus[MPrim.indexOf(list[i][0])]--;
							}
						}
					}
				}
			}
		}
		
		String[] forReturn = new String[MPR.size()];
		for(int i=0;i<MPR.size();i++)
		{
			forReturn[i]=(String)MPR.elementAt(i);
		}
		return forReturn;
	}

}
