package ae.dornerix.ThCard;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;

// Part of the MenuScene class: the help text shown for each numbered menu section,
// where the sixth section also adds a guidance arrow to the scene. The rest of the class is in other files.
// Members used here but declared elsewhere:
//   private void informationOpen(String s, boolean z, boolean z1, int i)
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {
	private Sprite guidanceArrow;
	private boolean menuHelpTextOpenFlg, guidanceArrowFlg;

	/**
	 * Builds the help text for menu sections 1 to 10 and shows it. Any other number matches no
	 * case, so the panel opens with empty text and the open flag is still set.
	 */
	private void menuHelpText(int menuNumber) {
		// Set before the switch, so it is true even when menuNumber matches no section.
		menuHelpTextOpenFlg = true;

		String text = "";

		switch(menuNumber) {
			case 1:
				text += "■クエスト/ＡＰ/ＢＰ/難易度"+"\n"+"\n";
				text += "本ゲームはクエスト挑戦とクリアを"+"\n";
				text += "繰り返していくことで進行します。"+"\n";
				text += "クエストへ挑むにはＡＰ/ＢＰが必要です。"+"\n";
				text += "拠点を開くと１分ごとに１ずつ回復。"+"\n";
				// Formats with the default locale's grouping separator, e.g. 999999 becomes
				// "999,999" in an English locale.
				text += "なおＡＰ/ＢＰの上限は"+String.format("%,d", 999999)+"です。"+"\n";
				text += "\n";
				text += "▽高難易度"+"\n";
				text += "クエスト選択画面の右上をタップすると"+"\n";
				text += "高難易度のHARD/LUNATICへ挑戦できます。"+"\n";
				text += "各難易度ごとに初クリア報酬が獲得できるので"+"\n";
				text += "戦力に余裕ができたら挑んでみてください。";
				break;
			case 2:
				text += "■クエスト/EN/カードの移動"+"\n";
				text += "\n";
				text += "本ゲームは味方→敵の順で"+"\n";
				text += "行動を繰り返していく"+"\n";
				text += "ターン制バトルとなります。"+"\n";
				text += "そして先に敵のカードを"+"\n";
				text += "全て倒した陣営が勝利となります。"+"\n";
				text += "\n";
				text += "攻撃する際はENを消費します。"+"\n";
				text += "ENはターン開始時に全回復します。"+"\n";
				text += "また長射程カードを除き"+"\n";
				text += "攻撃できるのは敵前衛のみです。"+"\n";
				text += "\n";
				text += "カード移動は自ターン中のみ"+"\n";
				text += "ドラッグ＆ドロップで行えます。"+"\n";
				text += "また各カードをタップすると"+"\n";
				text += "詳細情報の確認もできます。";
				break;
			case 3:
				text += "■カードランク/召喚ポイント/極限突破"+"\n";
				text += "\n";
				text += "本ゲームでは同じ種類のカードを"+"\n";
				text += "２枚以上所持することができません。"+"\n";
				text += "\n";
				text += "同カードを獲得した場合、"+"\n";
				text += "そのカードのランクと"+"\n";
				text += "最大レベルが上昇します。"+"\n";
				text += "\n";
				text += "またランク上限へ到達していた場合は"+"\n";
				text += "召喚ポイントに変換されます。"+"\n";
				text += "・金：100Pt"+"\n";
				text += "・銀：10Pt"+"\n";
				text += "・銅：1Pt"+"\n";
				text += "\n";
				text += "\n";
				text += "▽極限突破"+"\n";
				text += "カードランクとレベルが最大の状態で"+"\n";
				text += "既定額のゴールドを使用すると、"+"\n";
				text += "更なる大幅強化をすることができます。"+"\n";
				text += "・金：30,000Ｇ"+"\n";
				text += "・銀：10,000Ｇ"+"\n";
				text += "・銅：3,000Ｇ";
				break;
			case 4:
				text += "■カードスキル/アイテム/属性相性"+"\n";
				text += "\n";
				text += "▽カードスキル"+"\n";
				text += "各カードが必ず一つ持っており"+"\n";
				text += "その効果で戦闘を有利に進めてくれます。"+"\n";
				text += "\n";
				text += "▽アイテム"+"\n";
				text += "ショップなどで入手、"+"\n";
				text += "カード管理にて装備させることで"+"\n";
				text += "味方を強化することができます。"+"\n";
				text += "\n";
				text += "▽カード属性"+"\n";
				text += "各カードは属性を持っており、"+"\n";
				text += "有利な相手には与ダメージが50％増加、"+"\n";
				text += "不利な相手には与ダメージが半減します。"+"\n";
				text += "また同属性のカードへ攻撃した時も"+"\n";
				text += "与ダメージが半減します。"+"\n";
				text += "・火は地に有利"+"\n";
				text += "・水は火に有利"+"\n";
				text += "・地は水に有利"+"\n";
				text += "・光は闇に有利"+"\n";
				text += "・闇は理に有利"+"\n";
				text += "・理は光に有利";

				break;
			case 5:
				text += "■パーティ編成/ドロー/敵ライン固定"+"\n";
				text += "\n";
				text += "各パーティは最大30枚まで編成できます。"+"\n";
				text += "戦闘開始時は編成したカードの中から6～10枚、"+"\n";
				text += "ターンごとに1～10枚ドローされ自陣に並びます。"+"\n";
				text += "ドロー数はクエストに依存します。"+"\n";
				text += "ドローされるカードはランダムです。"+"\n";
				text += "\n";
				text += "またパーティ編成画面にて、"+"\n";
				text += "左上のパーティ名をタップすると"+"\n";
				text += "別パーティーに変更できます。"+"\n";
				text += "右上の編成数/上限をタップすると"+"\n";
				text += "編成中カードのみが表示されます。"+"\n";
				text += "\n";
				text += "▽敵ライン固定クエスト"+"\n";
				text += "後半の一部クエスト"+"\n";
				text += "（エクストラレイドetc）限定になります。"+"\n";
				text += "各敵の出現する列が決まっており、"+"\n";
				text += "ある敵は対応列からのみ出現します。"+"\n";
				text += "例えば左端から出現する敵は、"+"\n";
				text += "敵陣の他の列に空き枠があっても、"+"\n";
				text += "左端の列が空かない限り登場しません。";
				break;
			case 6:
				// Only section 6 attaches extra scene content. A new sprite is fetched on every
				// call for this section.
				guidanceArrow = getBaseActivity().getResourceUtil().getSprite("common/attackSort.png");
				// Scene coordinates for the arrow, fixed for this help page.
				guidanceArrow.setPosition(135, 410);
				// A high z-index so the arrow draws above the help panel and the rest of the menu.
				guidanceArrow.setZIndex(903);
				attachChild(guidanceArrow);
				// AndEngine applies z-index only when children are sorted. Without this call the
				// arrow stays in attach order and may be hidden behind entities attached earlier.
				sortChildren();
				// Marks that the arrow is attached, so other code can tell it exists.
				guidanceArrowFlg = true;

				// The last line of this section has no trailing newline, so the arrow image
				// carries the list of target priorities that the text heading introduces.
				text += "■ATKとDEF下限/ATK上限/標的決定"+"\n";
				text += "\n";
				text += "▽ATKとDEFの減少下限"+"\n";
				text += "戦闘時の能力変動について、"+"\n";
				text += "スキル説明文に特別な記載がない限り"+"\n";
				text += "ATKとDEFは50％まで減少できます。"+"\n";
				text += "\n";
				text += "▽ATKの上限"+"\n";
				text += "戦闘中、ATKは基本値の"+"\n";
				text += "200％までしか増加できません。"+"\n";
				text += "\n";
				text += "▽敵の攻撃優先対象"+"\n";
				text += "※弱点属性がいる場合は優先して狙います";
				break;
			case 7:
				text += "■アプリ削除/データロード時の注意事項"+"\n";
				text += "\n";
				text += "本アプリはプレイデータを"+"\n";
				text += "ご利用端末内に保存しております。"+"\n";
				text += "そのためアプリを削除すると"+"\n";
				text += "セーブデータも消えてしまいます。"+"\n";
				text += "\n";
				text += "また広告解除を購入された後、"+"\n";
				text += "購入前のバックアップデータをロードすると"+"\n";
				text += "購入前の状態で上書きされます。"+"\n";
				text += "\n";
				text += "アプリ削除時と同様に"+"\n";
				text += "購入結果が無効になってしまいますので"+"\n";
				text += "何卒ご注意ください。";
				break;
			case 8:
				text += "■ＢＧＭ一覧1"+"\n";
				text += "\n";
				text += "▽dBu music様"+"\n";
				text += "秋に舞う椛と滝飛沫 ～ Falls in Fall"+"\n";
				text += "妖星閃奏曲 ～ Magus Night"+"\n";
				text += "\n";
				text += "▽DO様"+"\n";
				text += "華の香 ～ Secret Garden"+"\n";
				text += "\n";
				text += "▽月之下遊歩道様"+"\n";
				text += "年中夢中の好奇心copy"+"\n";
				text += "\n";
				text += "▽こん茶様"+"\n";
				text += "恋色マスタースパークcopy"+"\n";
				text += "死体旅行～Be of good cheer! copy"+"\n";
				text += "にとりショップ"+"\n";
				text += "平安のエイリアンcopy"+"\n";
				text += "妖精大戦争～Faily Wars copy"+"\n";
				text += "霊知の太陽信仰～Nuclear Fusion copy"+"\n";
				text += "\n";
				text += "▽刻刻音樂館様"+"\n";
				text += "U.N.ハルトマンは妖怪少女なのか？"+"\n";
				text += "４面以降のＢＯＳＳっぽい曲"+"\n";
				text += "彼は誰時の龍宮庭"+"\n";

				break;
			case 9:
				text += "■ＢＧＭ一覧2"+"\n";
				text += "\n";
				text += "▽北方幻視林様"+"\n";
				text += "イモータルウルフ"+"\n";
				text += "永遠の春夢copy"+"\n";
				text += "御伽の国の鬼が島copy"+"\n";
				text += "凍り付いた永遠の都copy"+"\n";
				text += "今宵は飄逸なエゴイストcopy"+"\n";
				text += "森閑copy"+"\n";
				text += "世界の果て～World's End～copy"+"\n";
				text += "珍客copy"+"\n";
				text += "人形のある風景copy"+"\n";
				text += "秘匿されたフォーシーズンズ暗黒能楽集風"+"\n";
				text += "ピュアヒューリーズ～心の在処～copy"+"\n";
				text += "天鵞絨少女戦"+"\n";
				text += "魔力の雷雲copy"+"\n";
				text += "見た事も無い悪夢の世界copy"+"\n";
				text += "幽境copy"+"\n";
				text += "ラストオカルティズム～現し世の秘術師～copy"+"\n";
				text += "霊戦～+Apple+Crisis!!"+"\n";

				break;
			case 10:
				text += "■ＢＧＭ一覧3"+"\n";
				text += "\n";
				text += "▽深蒼穹様"+"\n";
				text += "少女秘封ブラフ"+"\n";
				text += "波数高低 ～ Kayser Kaiser"+"\n";
				text += "不調和世界～broken doll_Full"+"\n";
				text += "\n";
				text += "▽妄奏部屋様"+"\n";
				text += "沙羅田のぐらでうす"+"\n";
				text += "死霊の夜桜copy"+"\n";
				text += "天真爛漫の嘘心アレンジ"+"\n";
				text += "バックトゥフォール"+"\n";
				text += "\n";
				text += "▽ユーフルカ様"+"\n";
				text += "U,N.オーエンは彼女なのか？（ユーフルカver）"+"\n";

				break;
		}

		// Opens the text panel for every section number, including unmatched ones.
		informationOpen(text, false, false, 0);
	}
}
