package ae.dornerix.ThCard;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

/**
 * Scene for the menu screens; the method pair here builds and tears down the paged news history
 * list.
 */
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {
    private Sprite bgImg;

    private Font fontWhiteMiddle;

    private ArrayList<ButtonSprite> buttonList;
    private ArrayList<ButtonSprite> buttonActionList;

    private Text[] listText;

    private int menuMode;
    private int listPage;
    private int listPageMax;
    private int newsPageMax;
    private int newsButtonNum;


    /**ニュース履歴**/
    private void menuNewsClose() {
        //ボタン退避
        titleClose();
        // Action buttons 2, 3 and 13, placed at y 780 by menuNewsOpen, are moved down to y 960.
        buttonActionList.get(2).setPosition(0, 960);
        buttonActionList.get(2).setZIndex(701);
        buttonActionList.get(3).setPosition(0, 960);
        buttonActionList.get(3).setZIndex(701);
        buttonActionList.get(13).setPosition(0, 960);

        //テキスト・画像削除
        for (int count = 0; count < newsButtonNum; count ++) {
            // Unregister before dispose so a disposed sprite is never hit-tested.
            unregisterTouchArea(buttonList.get(count));
            buttonList.get(count).detachSelf();
            buttonList.get(count).dispose();
            listText[count].detachSelf();
        }
        // Removal runs over newsButtonNum, so it must still hold the count menuNewsOpen created.
        bottomButtonHide();
        buttonList.clear();
        // buttonList and listText are null from here until the next menuNewsOpen; touching them in
        // between throws.
        buttonList =null;
        listText =null;
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }
    private void menuNewsOpen() {
        menuMode = 603;
        // 65 entries: index 0 is the upcoming entry, 1 to 64 are dated entries.
        newsPageMax = 65;
        listPageMax = 3;

        // Background sits at 101, below list buttons (701) and their text (703).
        bgImg.setZIndex(101);


        // listPage must already be between 1 and listPageMax when this runs.
        titleOpen("更新履歴（" + listPage + "/" + listPageMax + "）", 10);
        bottomButtonAppear();

        //リストボタン設置
        int yPos = 150;
        buttonList = new ArrayList<>();
        // Full pages hold 10 rows. On the last page the row count is newsPageMax % 10, e.g. 65 %
        // 10 = 5; a remainder of 0 means a full page.
        newsButtonNum = 10;
        if (listPage == listPageMax) {
            newsButtonNum = newsPageMax % 10;
            if (newsButtonNum == 0)
                newsButtonNum = 10;
        }
        // Sized to this page's row count; menuNewsClose walks the same count.
        listText = new Text[newsButtonNum];
        //一致する項目がない場合は直前の表示文字列を引き継ぐ
        String titleStr = "";
        for (int count = 0; count < newsButtonNum; count ++) {
            //ボタン
            int newsData = (listPage - 1) * 10 + count;
            buttonList.add(count, getBaseActivity().getResourceUtil().getButtonSprite("button/base.png", "button/baseP.png"));
            buttonList.get(count).setZIndex(701);
            buttonList.get(count).setPosition(16, yPos);
            // Tags start at 1001, so entry 13 gets tag 1014; click handling can recover the entry
            // from the tag.
            buttonList.get(count).setTag(newsData + 1001);
            buttonList.get(count).setOnClickListener(this);
            attachChild(buttonList.get(count));
            registerTouchArea(buttonList.get(count));

            //テキスト設置
            if (newsData >= 0) {
                // Dated entries count down from newsPageMax, so with 65, index 1 matches
                // newsPageMax - 64. Changing newsPageMax shifts every dated title.
                if (newsData == 0) titleStr = "直近更新予定";
                else if (newsData == newsPageMax - 64) titleStr = "2026/12/05 Ver1.47.0";
                else if (newsData == newsPageMax - 63) titleStr = "2026/11/21 Ver1.46.0";
                else if (newsData == newsPageMax - 62) titleStr = "2026/11/07 Ver1.45.0";
                else if (newsData == newsPageMax - 61) titleStr = "2026/10/10 Ver1.43.0";
                else if (newsData == newsPageMax - 60) titleStr = "2026/09/12 Ver1.41.0";
                else if (newsData == newsPageMax - 59) titleStr = "2026/08/15 Ver1.39.0";
                else if (newsData == newsPageMax - 58) titleStr = "2026/08/01 Ver1.38.0";
                else if (newsData == newsPageMax - 57) titleStr = "2026/07/18 Ver1.37.0";
                else if (newsData == newsPageMax - 56) titleStr = "2026/07/04 Ver1.36.0";
                else if (newsData == newsPageMax - 55) titleStr = "2026/06/27 Ver1.35.0";
                else if (newsData == newsPageMax - 54) titleStr = "2026/06/20 Ver1.34.0";
                else if (newsData == newsPageMax - 53) titleStr = "2026/06/13 Ver1.33.0";
                else if (newsData == newsPageMax - 52) titleStr = "2026/06/06 Ver1.32.0";
                else if (newsData == newsPageMax - 51) titleStr = "2026/05/30 Ver1.31.0";
                else if (newsData == newsPageMax - 50) titleStr = "2026/05/23 Ver1.30.0";
                else if (newsData == newsPageMax - 49) titleStr = "2026/05/16 Ver1.29.0";
                else if (newsData == newsPageMax - 48 || newsData == newsPageMax - 47) titleStr = "2026/05/09 Ver1.28.0（1/2）";
                else if (newsData == newsPageMax - 46) titleStr = "2026/05/02 Ver1.27.0";
                else if (newsData == newsPageMax - 45) titleStr = "2026/04/25 Ver1.26.0";
                else if (newsData == newsPageMax - 44) titleStr = "2026/04/18 Ver1.25.0";
                else if (newsData == newsPageMax - 43) titleStr = "2026/04/11 Ver1.24.0（1/2）";
                else if (newsData == newsPageMax - 42) titleStr = "2026/04/11 Ver1.24.0（2/2）";
                else if (newsData == newsPageMax - 41) titleStr = "2026/04/04 Ver1.23.0（1/2）";
                else if (newsData == newsPageMax - 40) titleStr = "2026/04/04 Ver1.23.0（2/2）";
                else if (newsData == newsPageMax - 39) titleStr = "2026/03/28 Ver1.22.0";
                else if (newsData == newsPageMax - 38) titleStr = "2026/03/21 Ver1.21.0";
                else if (newsData == newsPageMax - 37) titleStr = "2026/03/14 Ver1.20.0";
                else if (newsData == newsPageMax - 36) titleStr = "2026/03/09 Ver1.19.1";
                else if (newsData == newsPageMax - 35) titleStr = "2026/03/06 Ver1.19.0";
                else if (newsData == newsPageMax - 34) titleStr = "2026/02/27 Ver1.18.0";
                else if (newsData == newsPageMax - 33) titleStr = "2026/02/20 Ver1.17.0";
                else if (newsData == newsPageMax - 32) titleStr = "2026/02/13 Ver1.16.0";
                else if (newsData == newsPageMax - 31) titleStr = "2026/02/06 Ver1.15.0";
                else if (newsData == newsPageMax - 30) titleStr = "2026/01/30 Ver1.14.0";
                else if (newsData == newsPageMax - 29) titleStr = "2026/01/23 Ver1.13.0（1/2）";
                else if (newsData == newsPageMax - 28) titleStr = "2026/01/23 Ver1.13.0（2/2）";
                else if (newsData == newsPageMax - 27) titleStr = "2026/01/16 Ver1.12.0（1/2）";
                else if (newsData == newsPageMax - 26) titleStr = "2026/01/16 Ver1.12.0（2/2）";
                else if (newsData == newsPageMax - 25) titleStr = "2026/01/09 Ver1.11.0（1/2）";
                else if (newsData == newsPageMax - 24) titleStr = "2026/01/09 Ver1.11.0（2/2）";
                else if (newsData == newsPageMax - 23) titleStr = "2025/12/26 Ver1.10.0-1";
                else if (newsData == newsPageMax - 22) titleStr = "2025/12/19 Ver1.9.0";
                else if (newsData == newsPageMax - 21) titleStr = "2025/12/12 Ver1.8.1";
                else if (newsData == newsPageMax - 20) titleStr = "2025/11/28 Ver1.8.0";
                else if (newsData == newsPageMax - 19) titleStr = "2025/11/14 Ver1.7.0";
                else if (newsData == newsPageMax - 18) titleStr = "2025/11/07 Ver1.6.0（1/2）";
                else if (newsData == newsPageMax - 17) titleStr = "2025/11/07 Ver1.6.0（2/2）";
                else if (newsData == newsPageMax - 16) titleStr = "2025/10/31 Ver1.5.2-3";
                else if (newsData == newsPageMax - 15) titleStr = "2025/10/21 Ver1.5.1";
                else if (newsData == newsPageMax - 14) titleStr = "2025/10/17 Ver1.5.0（1/4）";
                else if (newsData == newsPageMax - 13) titleStr = "2025/10/17 Ver1.5.0（2/4）";
                else if (newsData == newsPageMax - 12) titleStr = "2025/10/17 Ver1.5.0（3/4）";
                else if (newsData == newsPageMax - 11) titleStr = "2025/10/17 Ver1.5.0（4/4）";
                else if (newsData == newsPageMax - 10) titleStr = "2025/10/03 Ver1.4.0（1/2）";
                else if (newsData == newsPageMax - 9) titleStr = "2025/10/03 Ver1.4.0（2/2）";
                else if (newsData == newsPageMax - 8) titleStr = "2025/09/26 Ver1.3.1";
                else if (newsData == newsPageMax - 7) titleStr = "2025/09/19 Ver1.3.0（1/3）";
                else if (newsData == newsPageMax - 6) titleStr = "2025/09/19 Ver1.3.0（2/3）";
                else if (newsData == newsPageMax - 5) titleStr = "2025/09/19 Ver1.3.0（3/3）";
                else if (newsData == newsPageMax - 4) titleStr = "2025/09/05 Ver1.2.0（1/3）";
                else if (newsData == newsPageMax - 3) titleStr = "2025/09/05 Ver1.2.0（2/3）";
                else if (newsData == newsPageMax - 2) titleStr = "2025/09/05 Ver1.2.0（3/3）";
                else if (newsData == newsPageMax - 1) titleStr = "2025/08/13 Ver1.1.0";
            }
            // Text sits 20 px right of and 4 px below its button's corner.
            listText[count] = new Text(36, yPos + 4,
                    fontWhiteMiddle, titleStr, new TextOptions(HorizontalAlign.LEFT),
                    getBaseActivity().getVertexBufferObjectManager());
            listText[count].setZIndex(703);
            attachChild(listText[count]);
            // Rows are 58 px apart from y 150, so ten rows end at 672, above the action buttons at
            // 780.
            yPos += 58;
        }

        //メニュー切替ボタン・上下ボタン設置
        buttonActionList.get(2).setPosition(12, 780);
        buttonActionList.get(3).setPosition(464, 780);
        // setZIndex alone does not reorder drawing in AndEngine; sortChildren applies the new
        // order.
        buttonActionList.get(13).setPosition(190, 780);
        //Zindex再設定
        sortChildren();
    }
}
