package ae.dornerix.ThCard;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.audio.sound.Sound;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

public class MenuScene
extends KeyListenScene
implements
IOnSceneTouchListener,
ButtonSprite.OnClickListener
{
	private StringBuilder tmpStr;
	
	private SQLiteDatabase db = null;

	private int menuMode;
	private boolean exListFlg;
	
	private int buttonNum;
	private int userStone;
	private int targetUnitId;
	private boolean imgNoFlg;
	private int listPage;
	private int listPageMax;
	
	private Rectangle whiteCartain;

	private Sprite bgImg;
	private Sprite titleSideBox;
	private Sprite unitIllust;
	TimerHandler gacha10Handler;

	private Sprite unitDetailFrame;
	private Sprite unitRankImg;
	private Sprite searchNowButton;
	
	private ArrayList<ButtonSprite>buttonList;
	private ArrayList<Sprite>partyRankList;
	private ArrayList<ButtonSprite>buttonActionList;
	private ArrayList<Sprite>statusList;
	private ArrayList<Sprite>partyImgList;
	private ArrayList<Sprite>gachaTopImgList;
	
	private Font fontWhiteMiddle;
	private Font fontWhiteSmall;
	private Text sideBoxText;
	private Text infoText1;
	private boolean infoText1Flg;
	private Text infoText2;
	private boolean infoText2Flg;
	private Text infoText3;
	private boolean infoText3Flg;
	private Text infoText4;
	private boolean infoText4Flg;
	
	private boolean unitIllustFlg;
	private boolean unitRankImgFlg;
	private int rndImgNo;
	private boolean effectExeFlg;
	
	private Sound gachaSound2;
	private Sound cancellSound;
	
	private void menuGachaExe10Pre(){
		// Below 3000 stones only the cancel sound plays, and no state changes.
		if( userStone < 3000 ){
			cancellSound.play();
		}else{
			effectExeFlg = true;
			gachaSound2.play();
			whiteCartain.registerEntityModifier(new SequenceEntityModifier(new FadeInModifier(0.5f),new DelayModifier(1.00f),new FadeOutModifier(0.5f)));
			// Fires once, at 0.5 s, when the fade-in has just reached full white. The ten results
			// are built behind the curtain, which then holds for 1 s and fades out.
			gacha10Handler = new TimerHandler(0.50f, new ITimerCallback(){
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler){
					menuGachaExe(10);
				}
			});
			registerUpdateHandler(gacha10Handler);
		}
	}
	
	private void menuGachaExeClose(){
		bgImg.setZIndex(101);
		bottomButtonHide();
		// Expects all three lists to hold at least 10 sprites. They are nulled afterwards, so a
		// new draw must rebuild them before this runs again.
		for(int i=0; i<10; i++){
			gachaTopImgList.get(i).detachSelf();
			gachaTopImgList.get(i).dispose();
			partyImgList.get(i).detachSelf();
			partyImgList.get(i).dispose();
			partyRankList.get(i).detachSelf();
			partyRankList.get(i).dispose();
		}
		gachaTopImgList.clear();
		gachaTopImgList = null;
		partyImgList.clear();
		partyImgList = null;
		partyRankList.clear();
		partyRankList = null;
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	
	private void menuGachaListClose(){
		titleClose();
		titleSideBox.detachSelf();
		sideBoxText.detachSelf();
		// buttonNum is the row count from menuGachaListOpen, and buttonList and statusList have
		// that many entries each. Touch areas are removed before the buttons are disposed, so a
		// tap cannot reach a freed sprite.
		for(int i=0; i<buttonNum; i++){
			unregisterTouchArea(buttonList.get(i));
			buttonList.get(i).detachSelf();
			buttonList.get(i).dispose();
			statusList.get(i).detachSelf();
			statusList.get(i).dispose();
		}
		bottomButtonHide();
		// These go to y 960, the same spot used for the detail buttons on close.
		buttonActionList.get(2).setPosition(  0, 960);
		buttonActionList.get(3).setPosition(  0, 960);
		buttonActionList.get(4).setPosition(  0, 960);
		buttonActionList.get(5).setPosition(  0, 960);
		searchNowButton.setAlpha(0);
		buttonList.clear();
		buttonList = null;
		statusList.clear();
		statusList = null;
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}


	private void menuGachaListDetailClose(){
		bgImg.setZIndex(101);
		unitDetailFrame.detachSelf();
		unitIllust.detachSelf();
		unitRankImg.detachSelf();
		infoText1.detachSelf();
		infoText2.detachSelf();
		infoText3.detachSelf();
		infoText4.detachSelf();
		buttonActionList.get(8).setY(960);
		buttonActionList.get(14).setY(960);
		buttonActionList.get(21).setY(960);
		buttonActionList.get(22).setY(960);
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}


	private void menuGachaListDetailOpen(int pImgNo){
		menuMode = 503;
		if( pImgNo == 2 ){
			imgNoFlg = true;
		}else{
			imgNoFlg = false;
		}
		bgImg.setZIndex(201);
		attachChild(unitDetailFrame);
		Cursor cursor = null;
		int rankNum = -1;
		// Both queries return the same column order: 0 HP, 1 ATK, 2 range, 3 cost, 4 title, 5
		// name, 6 rare, 7 skill text, 8 rank. The getInt/getString indices below depend on it.
		// Rank comes from the outer join, so it is null for a unit with no user_unit_t row.
		String tmpSql = exListFlg ? "SELECT m.hp_ex, m.atk_ex, m.range, m.cost_ex, m.title, m.name, m.rare, m.skill_text, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id="+targetUnitId : "SELECT m.hp, m.atk, m.range, m.cost, m.title, m.name, m.rare, m.skill_text, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id="+targetUnitId ;
		try{
			cursor = db.rawQuery(tmpSql, null);
			if( cursor.moveToFirst() ){
				// A null rank leaves rankNum at -1. That selects clear.png here, and the rank < 4
				// test below then also shows button 14.
				if( cursor.getString(8) != null ){
					rankNum = cursor.getInt(8);
				}
				unitIllust = getBaseActivity().getResourceUtil().getSprite("chara/"+targetUnitId+"_"+pImgNo+".png");
				unitIllust.setPosition(0,-1);
				unitIllust.setZIndex(351);
				attachChild(unitIllust);
				unitIllustFlg = true;
				if( rankNum < 0 ){
					unitRankImg = getBaseActivity().getResourceUtil().getSprite("clear.png");
				}else{
					unitRankImg = getBaseActivity().getResourceUtil().getSprite("rank/"+cursor.getInt(6)+"_"+rankNum+".png");
				}
				unitRankImg.setPosition(452,756);
				unitRankImg.setZIndex(352);
				attachChild(unitRankImg);
				unitRankImgFlg = true;
				infoText1 = new Text(0,787,fontWhiteMiddle, "[" + cursor.getString(4) + "]" + cursor.getString(5), new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
				// Centres the name on x 270: a 200 px text starts at 170.
				infoText1.setX(270 - infoText1.getWidth()/2);
				infoText1.setZIndex(411);
				attachChild(infoText1);
				infoText1Flg = true;
				String tmpStr2 = exListFlg ? "▽極限突破\nHP\nATK\nEN" : "▽LV80時\nHP\nATK\nEN";
				infoText2 = new Text(16,840,fontWhiteSmall,tmpStr2,new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
				infoText2.setZIndex(411);
				attachChild(infoText2);
				infoText2Flg = true;
				tmpStr.setLength(0);
				// The leading newline lines each number up with its label after the header line of
				// infoText2.
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(0));
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(1));
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(3));
				infoText3 = new Text(60,840,fontWhiteSmall,tmpStr.toString(),new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
				infoText3.setZIndex(411);
				attachChild(infoText3);
				infoText3Flg = true;
				infoText4 = new Text(126,840,fontWhiteSmall,cursor.getString(7),new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
				infoText4.setZIndex(411);
				attachChild(infoText4);
				infoText4Flg = true;
			}else{
				popAlert("データ取得エラー", "menuUnitDetailOpen/user_unit_t\nデータ読み込みに失敗しました。\n大変申し訳ありませんが、\nアプリを再起動してください。");
			}
		}
		finally{
			if( cursor != null){
				cursor.close();
			}
		}
		
		if( imgSearch(targetUnitId) ){
			buttonActionList.get(8).setPosition(417, 839);
		}
		if( rankNum < 4 ){
			buttonActionList.get(14).setPosition(415, 894);
		}
		buttonActionList.get(21).setPosition(472, 837);
		buttonActionList.get(22).setPosition(472, 894);
		// Needed after attaching, so the z-indices set above take effect.
		sortChildren();
	}

	
	private void menuGachaListOpen() {
		menuMode = 502;
		buttonList = new ArrayList<ButtonSprite>();
		statusList = new ArrayList<Sprite>();
		String tmpSql = "SELECT m.unit_id FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id<>0 AND m.rare<>0"+getSearchString();
		logD(tmpSql);
		float count = 0;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(tmpSql, null);
			while( cursor.moveToNext() ){
				count++;
			}
		}
		finally{
			if( cursor != null){
				cursor.close();
			}
		}
		// 30 units per page
		listPageMax = (int) Math.ceil(count/30);
		if( listPage < 1 ){
			listPage = 1;
		}
		if( listPageMax < listPage ){
			listPage = listPageMax;
		}
		titleOpen("召喚ポイント交換（"+listPage+"/"+listPageMax+"）",0);
		attachChild(titleSideBox);
		titleSideBox.setPosition(386, 87);
		gachaPtTextOpen();
		// The offset skips whole pages: page 3 starts at row 60.
		tmpSql = "SELECT m.unit_id, m.rare, u.rank, u.etc_4 FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id<>0 AND m.rare<>0"+getSearchString()+" ORDER BY "+getSortString()+" LIMIT "+(listPage-1)*30+", 30";
		logD(tmpSql);
		int num=0;
		try{
			cursor = db.rawQuery(tmpSql, null);
			String imgPath;
			int x=10;
			int y=132;
			int tmp;
			int imgNo;
			int tmpRank;
			// Icons step 104 px and wrap once x reaches 500: columns at 10, 114, 218, 322, 426,
			// five per row. A full page of 30 fills six rows, from y 132 to 652.
			while( cursor.moveToNext() ){
				tmp = cursor.getInt(0);
				if( cursor.getString(2) != null ){
					imgNo = cursor.getInt(2);
				}else{
					imgNo = -1;
				}
				// A missing etc_4 falls back to image 1, and 9 is replaced by rndImgNo. This picks
				// the icon file, while the rank column picks the badge.
				if( cursor.getString(3) != null ){
					tmpRank = cursor.getInt(3);
				}else{
					tmpRank = 1;
				}
				if( tmpRank == 9 ){
					tmpRank = rndImgNo;
				}
				imgPath = "charas/"+tmp+"_"+tmpRank+".png";
				buttonList.add(num, getBaseActivity().getResourceUtil().getButtonSprite(imgPath, imgPath));
				buttonList.get(num).setZIndex(351);
				buttonList.get(num).setPosition(x, y); 
				// tag is the unit id offset by 1000000
				buttonList.get(num).setTag(tmp+1000000);
				buttonList.get(num).setOnClickListener(this);
				attachChild(buttonList.get(num));
				registerTouchArea(buttonList.get(num));
				if( imgNo < 0 ){
					statusList.add(num, getBaseActivity().getResourceUtil().getSprite("clear.png"));
				}else{
					statusList.add(num, getBaseActivity().getResourceUtil().getSprite("rank/"+cursor.getInt(1)+"_"+imgNo+".png"));
				}
				statusList.get(num).setPosition(x+23,y+82);
				statusList.get(num).setZIndex(352);
				statusList.get(num).setScale(0.75f);
				attachChild(statusList.get(num));
				x+=104;
				if( 500 <= x ){
					y+=104;
					x=10;
				}
				num++;
			}
		}
		finally{
			if( cursor != null){
				cursor.close();
			}
		}
		// menuGachaListClose loops over this count, so it must match the number of entries added
		// above.
		buttonNum = num;
		bottomButtonAppear();
		buttonActionList.get(2).setPosition( 12, 780);
		buttonActionList.get(3).setPosition(464, 780);
		buttonActionList.get(4).setPosition(100, 780);
		buttonActionList.get(5).setPosition(280, 780);
		searchNowButtonDisplay();
		sortChildren();
	}
	

}
