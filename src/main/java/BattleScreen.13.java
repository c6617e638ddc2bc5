import java.util.Vector;

public final class BattleScreen extends Screen {

   ProgressForm    map = null;
   public Sprite   cells[];
   public long     lastTick;
   public OptionMenu    bagPanel;
   public OptionMenu    equipLayer;
   public OptionMenu    actionButtonA;
   public OptionMenu    bagTitleLayer;
   public OptionMenu    commanderPanel;
   public OptionMenu    actionButtonB;
   public OptionMenu    avatarPanel;
   public OptionMenu    equipMenu;
   public OptionMenu    bagList;
   public OptionMenu    cheatLabel;
   public OptionMenu    cheatToggle;
   public OptionMenu    textSprite;
   public OptionMenu    dialog;
   public OptionMenu    fxSprite;
   public OptionMenu    buttonLayer;
   public OptionMenu    closeButton;
   public Sprite2  bgSprite;
   public Sprite          critEffect;
   public Unit         activeUnit;
     
   public byte            filterType = 99;
   public byte            selectedIndex;
   public  Vector          units = new Vector();
   public Vector          actionButtons;
   public int             viewWidth;
   public int             screenHeight;
   public int             baseX;
   public byte            phase;
   public byte            state;

   public byte            categoryMap[] = new byte[] { 0, 1 };
   public byte            tileIds[][];
   public int             gridWidth;
   public int             gridHeight;
   public Unit            blockTable[][];
   public byte            mapBytes[];
   public String          categoryNames[];
   public String          labelTexts[];
   public byte            spriteSizes[];
   public byte            activeIds[];
   public String          commandLabels[];
   public String          commandValues[];
   public String          dialogLabels[];
   public String          dialogLabelsAlt[];
   public Sprite          dialogEntries[];
   
   public final byte getTile(int i, int j)
    {
        return mapBytes[tileIds[j][i]];
    }

   public final Unit getItemAt( int x, int y )
   {
      if( blockTable != null )
      {
         if( x < 0 || x >= gridHeight ) return null;
         if( y < 0 || y >= gridWidth ) return null;
         return blockTable[ x ][ y ];
      }
      int size = units.size();
      for( int p = 0; p < size; p++ )
      {
         Unit u = (Unit)units.elementAt( p );
         byte x1, y1;
         
         // a moving unit is looked up at its target cell
         if( u.moveState == 1 )
         {
            x1 = u.targetX2;
            y1 = u.targetY2;
         }
         else
         {
            x1 = u.gridX;
            y1 = u.gridY;
         }

         if( x == x1 && y == y1 && !u.hasStatus( (byte)1 ) )
            return u;
      }
      return null;
   }
   
   public final Unit findItemByKey( byte key )
   {
      int size = units.size();
      for( int p = 0; p < size; p++ )
      {
         Unit u = (Unit)units.elementAt( p );
         if( u.unitType == key ) return u;
      }
      return null;
   }
   
    private int countItems( int moveState, int status, byte type )
    {
        int n = 0;
        int size = units.size();
        for( int i = 0; i < size; i++ )
        {
            Unit u = (Unit)units.elementAt( i );
            if( !u.hasStatus( (byte)1 ) && (moveState == -1 || u.moveType == moveState) && 
                (status == -1 || status == u.moveState) && (type == -1 || u.side == type) 
              ) n++;
        }
        return n;
    }

   public final Unit[] listItems( int moveState, int status, byte type )
   {
      Vector v = new Vector();
      int size = units.size();
      for( int i = 0; i < size; i++ )
      {
         Unit u = (Unit)units.elementAt( i );
         if( (state != 20) && u.hasStatus( (byte)1 ) ) continue;
         if( (moveState == -1 || u.moveType == moveState) &&
             (status == -1 || status == u.moveState) &&
             (type == -1 || u.side == type)
           ) v.addElement( u );
      }
      Unit behaviacCalls[] = new Unit[v.size()];
      v.copyInto( behaviacCalls );
      return behaviacCalls;
   }
   
   private void refreshItemList( boolean byClass )
    {
		Vector v = new Vector(), nv;
		// 先把非空的units放到nv里面去
		nv = new Vector();
		for( int i = 0; i < units.size(); i++ )
		{
			Unit u = (Unit)units.elementAt( i );
			if( u != null ) 
				nv.addElement( u );
		}
		for( int i = 0; i < nv.size(); i++ )
		{
			Unit u = (Unit)nv.elementAt( i );
			if( u.hp < u.maxHp ) u.hp = u.maxHp;
			if( u.mp < u.maxMp ) u.mp = u.maxMp;
			//更新血蓝
		}
		
		units = nv;
		
		// 排序
		for( int i = 0; i < units.size() - 1; i++ )
		{
			Unit min = (Unit)units.elementAt( i );
			int minIndex = i;
			for( int j = i + 1; j < units.size(); j++ )
			{
				Unit temp = (Unit)units.elementAt( j );
				if( temp != null && min != null && temp.unitType < min.unitType )
				{
					min = temp;
					minIndex = j;
				}
			}
			if( min != null )
			{
				Unit temp = (Unit)units.elementAt( i );
				units.setElementAt( temp, minIndex );
				units.setElementAt( min, i );
			}
		}
		// 将service从队列中去掉，并放到第二个队列里
		int i = 0;
		while( i < units.size() )
		{
			Unit u = (Unit)units.elementAt( i );

			if( !u.promoted )
			{
				v.addElement( u );
				units.removeElementAt( i );
				continue;
			}
			i++;
		}

		if( byClass )
		{
			// service现在在v里面，先在每个unit后面留两个空位
			for( i = 0; i < units.size(); i++ )
			{
				Unit u = (Unit)units.elementAt( i );
				if( u != null && u.promoted )
				{
					units.insertElementAt( (Unit)null, i + 1 );
					units.insertElementAt( (Unit)null, i + 2 );
				}
			}
			byte curClass = 0;
			for( i = 0; i < units.size(); i++ )
			{
				Unit us = (Unit)units.elementAt( i );
				if( us != null )
				{
					curClass = us.unitType;
				}
				else if( us == null )
				{
					int index = 0;
					for( int j = 0; j < v.size(); j++ )
					{
						Unit su = (Unit)v.elementAt( j );

						if( su == null )
						{
							index = 0;
							continue;
						}
						else if( su.unitClass != curClass )
						{
							break;
						}
						// 将同一种类型的service放到unit里
						units.setElementAt( su, i + ( index++ ) );
						v.setElementAt( (Unit)null, j );
					}
				}
			}
		}
		else
		{
			// 将service依次放到所属unit的后面
			
			Vector tv2 = new Vector();
			int offset = 0;
			for( i = 0; i < units.size(); i++ )
			{
				Unit us = (Unit)units.elementAt( i );
				tv2.addElement( us );
				for( int j = offset; j < v.size(); j++ )
				{
					Unit su = (Unit)v.elementAt( j );
					if( su.unitClass == us.unitType )
					{
						tv2.addElement( su );
					}
					else
					{
						offset = j;
						break;
					}
				}
			}
			
			units = tv2;
		}
	}

   private Unit[] listItemsByCategory( int moveState, int status, byte modelKey )
   {
      Vector v = new Vector();
      int size = units.size();
      for( int i = 0; i < size; i++ )
      {
         Unit u = (Unit)units.elementAt( i );
         if( !u.hasStatus( (byte)1 ) && 
             (moveState == -1 || u.moveType == moveState) && 
             (status == -1 || status == u.moveState) &&
             (modelKey == -1 || categoryMap[u.side] == categoryMap[modelKey]) )
            v.addElement( u );
      }
      Unit behaviacCalls[] = new Unit[v.size()];
      v.copyInto( behaviacCalls );
      return behaviacCalls;
   }
    
    private Unit[] findNearbyItems( Unit u, int minDistance, int maxDistance, byte snap, byte shape )
    {
        int minRange = minDistance;
        int maxRange = maxDistance;
        if( minDistance == -1 )
        {
            minRange = 1;

            if( Unit.getTerrainType( activeUnit.kind2 ) == 3 )
                minRange = 2;
        }
     
        if( maxDistance == -1 )
        {
            maxRange = activeUnit.range;
            new StringBuffer().append("playerControl.AttDis=").append(activeUnit.range).toString();
        }

        Vector items = new Vector();
        int unitCount = units.size();
        for( int i = 0; i < unitCount; i++ )
        {
            Unit real = (Unit)units.elementAt( i );
            if( !real.hasStatus( (byte)1 ) && 
                    (snap != 0 || categoryMap[real.side] != categoryMap[u.side]) &&
                    (snap != 2 || categoryMap[real.side] == categoryMap[u.side]) && 
                    (snap != 3 || real.side == u.side) && 
                    (filterType != 15 || real.moveState == 2))
            {
                // shapes 7 and 1-6 compare against maxDistance as passed in; the default ring uses the resolved range
                if( shape == 8 )
                {
                    int dx = Math.abs( real.gridX - u.gridX );
                    int dy = Math.abs( real.gridY - u.gridY );
                    if( dx > 3 || dy > 3 || real.gridX != u.gridX && real.gridY != u.gridY )
                        continue;
                }
                else if( shape == 7 )
                {
                    if( Math.abs( real.gridX - u.gridX ) > maxDistance ||  
                            Math.abs( real.gridY - u.gridY ) > maxDistance )
                        continue;
                }
                else if( shape == 1 )
                {
                    if( Math.abs( real.gridX - u.gridX ) > maxDistance ||  
                            real.gridY != u.gridY )
                        continue;
                }
                else if( shape == 2 )
                {
                    if( Math.abs( real.gridY - u.gridY ) > maxDistance ||  
                            real.gridX != u.gridX )
                        continue;
                }
                else if( shape == 3 )
                {
                    if( Math.abs( real.gridY - u.gridY ) > maxDistance ||  
                            real.gridX != u.gridX || real.gridY > u.gridY )
                        continue;
                }
                else if( shape == 4 )
                {

                    if( Math.abs( real.gridY - u.gridY ) > maxDistance ||  
                            real.gridX != u.gridX || real.gridY < u.gridY )
                        continue;
                }
                else if( shape == 5 )
                {
                    if( Math.abs( real.gridX - u.gridX ) > maxDistance ||  
                            real.gridY != u.gridY || real.gridX > u.gridX )
                        continue;
                }
                else if( shape == 6 )
                {

                    if( Math.abs( real.gridX - u.gridX ) > maxDistance ||  
                            real.gridY != u.gridY || real.gridX < u.gridX )
                        continue;
                }
                else
                {
                    int curModelDistance =
                        Math.abs( real.gridX - u.gridX ) +
                        Math.abs( real.gridY - u.gridY );
                    if( curModelDistance < minRange || curModelDistance > maxRange )
                        continue;
                }
             
                items.addElement( real );
            }
        }

        Unit behaviacCalls[] = new Unit[items.size()];
        items.copyInto( behaviacCalls );

        return behaviacCalls;
    }
    

    private String[] buildLabels()
	{
		byte selections[] = new byte[ labelTexts.length ];
		int size = 0;
		selections[ size++ ] = 6;
		selections[ size++ ] = 1;
		selections[ size++ ] = 2;
		selections[ size++ ] = 3;
		if( !ProgressForm.isFlagSix() ) selections[ size++ ] = 7;
		selections[ size++ ] = 5;
		if( !ProgressForm.isFlagFive() ) selections[ size++ ] = 9;
		selections[ size++ ] = 4;
		selections[ size++ ] = 0;
		if( ProgressForm.isFlagFour() ) selections[ size++ ] = 8;
		selections[ size++ ] = 10;
		
		String as[] = new String[ size ];
		for( int i = 0; i < as.length; i++ )
			as[ i ] = labelTexts[ selections[ i ] ];
		return as;
	}
    private OptionMenu createItemLayer( Unit target, Vector items, int x, int y, int homeD, int width, boolean wrap, Sprite sprite, byte needUpdate, byte needRefresh, int xdiff, boolean disable )
    {
        OptionMenu optionMenu = new OptionMenu((byte)11, needUpdate, needRefresh);
        if( target != null && disable )
        {
            fillLayerItems( items, true, optionMenu );
            optionMenu.setMenu( commandLabels, null, commandValues, false, x, y, homeD, width, xdiff , 0, sprite, wrap, false );
            optionMenu.entries = items;
        }
        else
        {
            fillLayerItems(items, true, optionMenu);
            if( disable )
            {
                optionMenu.setMenu( commandLabels, null, commandValues, false, x, y, homeD, width, xdiff , 0, sprite, wrap, false );
                optionMenu.entries = items;
            }
            else
            {
                optionMenu.setMenu( commandLabels, null, null, false, x, y, homeD, width, xdiff , 0, sprite, wrap, false );
                optionMenu.entries = items;
            }
        }
        return optionMenu;
    }
    private OptionMenu createBagLayer( Vector items, int x, int y, int width, int height, Sprite sprite, byte needUpdate, byte needRefresh, int xdiff)
    {
        OptionMenu optionMenu = new OptionMenu((byte)11, needUpdate, needRefresh);
        attachItems(items, optionMenu);
        optionMenu.setMenu( dialogLabels, dialogEntries, dialogLabelsAlt, false, x, y, width, height, xdiff , 0, sprite, false, true );
        optionMenu.drawSelection = true;
        return optionMenu;
    }

    private Vector attachItems( Vector items, OptionMenu optionMenu )
    {
        Vector result = null;
        buildUnitLists( items );
        if( items.size() > 0 )
        {
            optionMenu.itemColors = new int[items.size()];
            for( int i = 0; i < items.size(); i++ )
            {
                optionMenu.itemColors[i] = 0xFFD800;
            }
        }
        return result;
    }
    private void fillLayerItems( Vector items, boolean setColor, OptionMenu optionMenu )
    {
        buildOrderStrings( items );
        optionMenu.entries = items;
        if( !setColor )
        {
            return;
        }
        if( items.size() > 0 && setColor )
        {
            optionMenu.itemColors = new int[items.size()];
            for( int i = 0; i < items.size(); i++ )
            {
                optionMenu.itemColors[i] = 0xFFD800;
            }
        }
    }
    private OptionMenu [] createTabLayers( byte strEntryIndex, int col, boolean recordID, int yOffsetIndex )
    {
        String labelTag = Screen.getString( strEntryIndex + 450 );
        String labels[] = Screen.wrapText( labelTag, width - 4 - 4, GameScreen.mediumFont );
        int selectionCount = activeIds.length;
        if( recordID )
        {
            selectionCount = spriteSizes.length;
        }
        Vector nameList = new Vector(selectionCount);
        Vector spriteList = new Vector(selectionCount);
        Vector valueList = new Vector(selectionCount);
        for( int i = 0; i < selectionCount; i++ )
        {
            byte selection1 = activeIds[i];
            if( recordID )
            {
                selection1 = spriteSizes[i];
            }
            nameList.addElement( categoryNames[selection1] );
            spriteList.addElement( bgSprite.frames[selection1] );
            valueList.addElement( "-" );
        }
        String names[] = new String[nameList.size()];
        Sprite sprites[] = new Sprite[spriteList.size()];
        String values[] = new String[valueList.size()];
        nameList.copyInto( names );
        spriteList.copyInto( sprites );
        valueList.copyInto( values );
        labels[ 0 ].equals( "" );
        OptionMenu [] menuItems = new OptionMenu[1];
        int index = 0;

        menuItems[index] = new OptionMenu( (byte)17, yOffsetIndex, 15 );
        menuItems[index].borderColor = 0x463B7D;
        menuItems[index].bgColor = 0x463B7D;
        menuItems[index].setItems( names, sprites, values, true, labels, col );
        menuItems[index].selectable = false;
        return menuItems;
    }

    
    private static Vector createActionButtons(Unit owner)
    {
    	Vector vector = new Vector();
        if( owner.elite)
	        {
	        	byte mType ;
	        	for( int i = 0; i<5; i++ ){
		    		mType = (byte)i;
		    		Unit unit = new Unit((byte)(mType *2+20), (byte)0, mType, mType, 0, false);
		    		unit.level = (byte)1;
		    		Unit.applyClassTemplate(unit, unit.kind2, unit.kind2);
		    		unit.name = Screen.getString(79);
		    		unit.hp = unit.maxHp;
		    		unit.mp = unit.maxMp;
		    		unit.setTitle();
		    		unit.promoted = false;
		    		
		    		unit.elite = Unit.isSpecialSkill(unit.kind2);
		    		unit.setMaxBag();
		    		unit.rebuildSkills();
		    		vector.addElement( unit );
		        }
	        	for( int i = 0; i<5; i++ ){
		    		mType = (byte)(5+i);
		    		Unit unit = new Unit((byte)(mType *2+11), (byte)0, mType, 5+i, 0, false);
		    		unit.level = (byte)1;
		    		Unit.applyClassTemplate(unit, unit.kind2, unit.kind2);
		    		unit.name = Screen.getString(95);
		    		unit.hp = unit.maxHp;
		    		unit.mp = unit.maxMp;
		    		unit.setTitle();
		    		unit.promoted = false;
		    		
		    		unit.elite = Unit.isSpecialSkill(unit.kind2);
		    		unit.setMaxBag();
		    		unit.rebuildSkills();
		    		vector.addElement( unit );
		        }
	        }else{
	        	for(int i = 0; i<5; i++ ){
		    		byte mType = (byte)i;
		    		Unit unit = new Unit((byte)(mType *2+20), (byte)0, mType, mType, 0, false);
		    		unit.level = 1;
		    		Unit.applyClassTemplate(unit, unit.kind2, unit.kind2 );
		    		unit.name = Screen.getString(79);
		    		unit.hp = unit.maxHp;
		    		unit.mp = unit.maxMp;
		    		unit.setTitle();
		    		unit.promoted = false;
		    		
		    		unit.elite = Unit.isSpecialSkill(unit.kind2);
		    		unit.setMaxBag();
		    		unit.rebuildSkills();
		    		vector.addElement( unit );
		        }
	        }
    	
       return vector;
    }
    
    private void buildCloseLayer(byte hintSelection, Screen sharedUtil )
    {
        buttonLayer = new OptionMenu((byte)46, 12, 15);
        buttonLayer.bgColor = 0x6C487D;
        buttonLayer.borderColor = 0x6C487D;
        buttonLayer.width = viewWidth;
        buttonLayer.height2 = screenHeight;
        buttonLayer.variant = (byte)(hintSelection);
        buttonLayer.setOwner( sharedUtil );
        buttonLayer.setKeyEnabled( (byte)0, true );
        buttonLayer.setKeyEnabled( (byte)1, true );
        buttonLayer.active = true;
        sharedUtil.sharedUtil.addLayer( buttonLayer );
    }
    private void buildEquipPanel( byte viewStartIndex, Unit unit, Screen sharedUtil )
    {
        selectedIndex = 0;
        if(unit == null)
        {
            return;
        }
        cheatToggle = new OptionMenu( (byte)15, 15, 15 );
        cheatToggle.maxHeight = height;
        cheatToggle.bgColor = 0x6C487D;
        cheatToggle.borderColor = 0x6C487D;
        int startCountY = 0;
        textSprite = new OptionMenu( (byte)45, 13, 15 );
        textSprite.bgColor = 0x6C487D;
        textSprite.borderColor = 0x6C487D;
        textSprite.variant = (byte)viewStartIndex;
        cheatToggle.addChild( textSprite, 0, startCountY, 0 );
        startCountY += textSprite.height2;
        int bagHeight = height - startCountY - 32;
        actionButtons = createActionButtons(unit);
        dialog = createBagLayer( actionButtons, 0, startCountY, viewWidth, bagHeight, critEffect, (byte)13, (byte)15, 20 );
        dialog.bgColor = 0x6C487D;
        dialog.borderColor = 0x6C487D;
        dialog.width = viewWidth;
        dialog.height2 = bagHeight;
        dialog.drawSelection = false;
        
        cheatToggle.addChild( dialog, 0, startCountY, 20 );
        startCountY += dialog.height2;
        fxSprite = new OptionMenu( (byte)5, 13, 15 );
        fxSprite.selectedItem = (Unit)actionButtons.elementAt( 0 );
        fxSprite.height2 = height - actionButtonB.height2;
        fxSprite.width = viewWidth;
        fxSprite.variant = (byte)viewStartIndex;
        fxSprite.bgColor = 0x463B7D;
        fxSprite.borderColor = 0x463B7D;
        cheatToggle.addChild( fxSprite, 0, startCountY, 20 );
        cheatToggle.variant = (byte)(viewStartIndex);
        cheatToggle.setOwner( sharedUtil );
        cheatToggle.setKeyEnabled( (byte)0, true );
        cheatToggle.active = true;
        sharedUtil.sharedUtil.addLayer( cheatToggle );
    }

    private void buildBagPanel(byte viewStartIndex, Screen sharedUtil )
    {
        selectedIndex = 0;
        commanderPanel = new OptionMenu( (byte)15, 15, 15 );
        commanderPanel.maxHeight = height;
        commanderPanel.bgColor = 0x6C487D;
        commanderPanel.borderColor = 0x6C487D;
        int startCountY = 0;
        int bagHeight = height - startCountY - 32;
        actionButtonB = createBagLayer( units, 0, startCountY, viewWidth, bagHeight, critEffect, (byte)13, (byte)15, 20 );
        actionButtonB.bgColor = 0x6C487D;
        actionButtonB.borderColor = 0x6C487D;
        actionButtonB.width = viewWidth;
        actionButtonB.height2 = bagHeight;
        actionButtonB.drawSelection = false;
        
        commanderPanel.addChild( actionButtonB, 0, startCountY, 20 );
        startCountY += actionButtonB.height2;
        equipMenu = new OptionMenu( (byte)5, 13, 15 );
        equipMenu.selectedItem = (Unit)units.elementAt( 0 );
        equipMenu.height2 = height - startCountY;
        equipMenu.width = viewWidth;
        equipMenu.variant = (byte)1;
        equipMenu.bgColor = 0x463B7D;
        equipMenu.borderColor = 0x463B7D;
        commanderPanel.addChild( equipMenu, 0, startCountY, 20 );
        commanderPanel.variant = (byte)(viewStartIndex);
        commanderPanel.setOwner( sharedUtil );
        commanderPanel.setKeyEnabled( (byte)0, true );
        commanderPanel.active = true;
        sharedUtil.sharedUtil.addLayer( commanderPanel );
    }

    private void buildShopPanel( Screen sharedUtil )
    {

        Unit.goodsTemplates = Unit.createStartItems();
        new StringBuffer().append("Model.goodsInShop.size()=").append(Unit.goodsTemplates.size()).toString();
        selectedIndex = 0;
        actionButtonA = new OptionMenu( (byte)15, 15, 15 );
        actionButtonA.maxHeight = height;
        actionButtonA.bgColor = 0x6C487D;
        actionButtonA.borderColor = 0x6C487D;
        int startCountY = 0;
        bagTitleLayer = new OptionMenu( (byte)45, 13, 15 );
        bagTitleLayer.bgColor = 0x6C487D;
        bagTitleLayer.borderColor = 0x6C487D;
        bagTitleLayer.selectedItem = activeUnit;
        actionButtonA.addChild( bagTitleLayer, 0, startCountY, 0 );
        startCountY += bagTitleLayer.height2;
        OptionMenu optionMenu1 = new OptionMenu( (byte)40, 7, 15 );
        optionMenu1.bgColor = 0x6C487D;
        optionMenu1.borderColor = 0x6C487D;
        optionMenu1.width = baseX;
        optionMenu1.variant = 4;
        actionButtonA.addChild( optionMenu1, 0, startCountY, 0 );
        optionMenu1 = new OptionMenu( (byte)40, 15, 15 );
        optionMenu1.bgColor = 0x6C487D;
        optionMenu1.borderColor = 0x6C487D;
        optionMenu1.width = baseX;
        optionMenu1.variant = (byte)1;
        actionButtonA.addChild( optionMenu1, baseX, startCountY, 0 );
        startCountY += optionMenu1.height2;
        bagList = createItemLayer( null, Unit.goodsTemplates, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)7, (byte)15, 20, false );
        bagList.bgColor = 0x6C487D;
        bagList.borderColor = 0x6C487D;
        bagList.width = baseX;
        actionButtonA.addChild( bagList, 0, startCountY, 20 );
        cheatLabel = createItemLayer( null, Unit.itemTypes, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)15, (byte)15, 20, true );
        cheatLabel.bgColor = 0x6C487D;
        cheatLabel.borderColor = 0x6C487D;
        cheatLabel.width = baseX;
        cheatLabel.drawSelection = false;
        cheatLabel.enabled = false;
        actionButtonA.addChild( cheatLabel, baseX, startCountY, 20 );
        startCountY += bagList.height2;
        new StringBuffer().append("createD2TrimGoodsLayer--add_layer_y=").append(startCountY).toString();
        closeButton = new OptionMenu( (byte)41, 12, 15 );
        closeButton.bgColor = 0x463B7D;
        closeButton.borderColor = 0x463B7D;
        closeButton.entries = Unit.goodsTemplates;
        closeButton.height2 = height - startCountY;
        closeButton.checkMarks = true;
        actionButtonA.addChild( closeButton, baseX, startCountY, 17 );
        actionButtonA.variant = (byte)(4);
        actionButtonA.setOwner( sharedUtil );
        actionButtonA.setKeyEnabled( (byte)0, true );
        actionButtonA.active = true;
        sharedUtil.sharedUtil.addLayer( actionButtonA );
    }
    private void buildEquipFrame( Unit selectedItem, Screen sharedUtil )
    {
        selectedIndex = 0;
        equipLayer = new OptionMenu( (byte)15, 15, 15 );
        equipLayer.maxHeight = height;
        equipLayer.bgColor = 0x6C487D;
        equipLayer.borderColor = 0x6C487D;
        int startCountY = 0;
        avatarPanel = new OptionMenu( (byte)5, 13, 15 );
        avatarPanel.bgColor = 0x6C487D;
        avatarPanel.borderColor = 0x6C487D;
        avatarPanel.selectedItem = selectedItem;
        equipLayer.addChild( avatarPanel, 0, startCountY, 0 );
        startCountY += avatarPanel.height2;
        OptionMenu optionMenu1 = new OptionMenu( (byte)40, 7, 15 );
        optionMenu1.bgColor = 0x6C487D;
        optionMenu1.borderColor = 0x6C487D;
        optionMenu1.width = baseX;
        equipLayer.addChild( optionMenu1, 0, startCountY, 0 );
        OptionMenu optionMenu2 = new OptionMenu( (byte)40, 15, 15 );
        optionMenu2.bgColor = 0x6C487D;
        optionMenu2.borderColor = 0x6C487D;
        optionMenu2.width = baseX;
        optionMenu2.variant = (byte)1;
        equipLayer.addChild( optionMenu2, baseX, startCountY, 0 );
        startCountY += optionMenu1.height2;
        bagList = createItemLayer( selectedItem, selectedItem.inventory, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)7, (byte)15, 20, true );
        bagList.bgColor = 0x6C487D;
        bagList.borderColor = 0x6C487D;
        bagList.width = baseX;
        bagList.drawSelection = false;
        bagList.enabled = false;
        equipLayer.addChild( bagList, 0, startCountY, 20 );
        cheatLabel = createItemLayer( selectedItem, Unit.itemTypes, 0, startCountY, viewWidth, height - startCountY - 43, true, null, (byte)15, (byte)15, 20, true );
        cheatLabel.bgColor = 0x6C487D;
        cheatLabel.borderColor = 0x6C487D;
        cheatLabel.width = baseX;
        cheatLabel.drawSelection = false;
        cheatLabel.enabled = false;
        equipLayer.addChild( cheatLabel, baseX, startCountY, 20 );
        startCountY += bagList.height2;
        closeButton = new OptionMenu( (byte)41, 12, 15 );
        closeButton.bgColor = 0x463B7D;
        closeButton.borderColor = 0x463B7D;
        closeButton.entries = selectedItem.inventory;
        closeButton.height2 = height - startCountY;
        closeButton.checkMarks = true;
        equipLayer.addChild( closeButton, baseX, startCountY, 17 );
        if( bagList.entries.size() != 0 )
        {
            equipLayer.variant = 0;
            bagList.drawSelection = true;
            bagList.enabled = true;
        }
        else if( cheatLabel.entries.size() != 0 )
        {
            equipLayer.variant = 1;
            cheatLabel.drawSelection = true;
            cheatLabel.enabled = true;
            closeButton.entries = Unit.itemTypes;
        }
        else if( bagList.entries.size() == 0 && cheatLabel.entries.size() == 0 )
        {
            bagList.drawSelection = false;
            bagList.enabled = false;
            cheatLabel.drawSelection = false;
            cheatLabel.enabled = false;
        }
        new StringBuffer().append("EquipFrameWin.dream2BagType=").append(equipLayer.variant).toString();

        equipLayer.setOwner( sharedUtil );
        equipLayer.setKeyEnabled( (byte)0, true );
        equipLayer.active = true;
        sharedUtil.sharedUtil.addLayer( equipLayer );
    }
}
