/*
 * Holds an item's descriptive fields plus a row-major grid of per-cell counts kept in a flat list.
 * initGrid must run first: it sets columns and fills the list with columns*rows zeros. Both
 * writers find a cell as x + y*columns, and a write past the list's end is skipped or dropped.
 */
package com.fenvotro.discovery;

import android.util.Log;

import java.util.ArrayList;

public class ComboGrid
{
	public long itemId=-1;
	public long sourceId=-1;
	public String title="";
	public String description="";
	public int level=0;
	public int score=0;
	public long ownerId=-1;
	public String ownerName="";
	public double latitude=0;
	public double longitude=0;
	public int width=0;
	public int height=0;
	public long timestamp=0;
	public int count=0;
	public int columns=0;
	public int rows=0;
	public ArrayList<Integer> comboGrid=new ArrayList<Integer>();
	
	public void addGreat(String position,int count)
	{
		String[] strGrid=position.split("_");
		GreatEntry entry=new GreatEntry();
		entry.gridX=Integer.parseInt(strGrid[0]);
		entry.gridY=Integer.parseInt(strGrid[1]);
		entry.greatCount=count;
		Log.i("aaadddd","add great,x"+entry.gridX+" y"+entry.gridY + " greatcount:"+entry.greatCount);
		// With columns 4, position "2_1" gives index 6; the cell is overwritten with count, not
		// added to.
		int index=entry.gridX+entry.gridY*columns;
		if (index<comboGrid.size())
		{
			comboGrid.set(index, entry.greatCount);
		}
	}
	public void initGrid(int columns,int rows)
	{
		comboGrid.clear();
		this.columns=columns;
		this.rows=rows;
		int total=columns*rows;
		for (int i=0;i<total;i++)
		{
			comboGrid.add(0);
		}
	}
	
	public class GreatEntry
	{
		public int gridX;
		public int gridY;
		public int greatCount;
	}

	public void addComboCount(int gridX, int gridY, int count) 
	{
		// An out-of-range cell makes get throw, and the empty catch drops that add without
		// touching the grid.
		try
		{
			int mapsize=gridX+columns*gridY;//将二维数据放入一维数组
			int b=comboGrid.get(mapsize)+count;
			Log.i("combo_add","onAddComboItems,mapsize"+mapsize+" b:"+b);
			comboGrid.set(mapsize, b);
		}catch (Exception e)
		{
		}
	}
}
