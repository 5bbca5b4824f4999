package org.solsarex.ottfoekst.petankoshogi.util;

import java.io.File;

import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.ShogiPiece;

/**
 * 将棋に関する共通処理のクラスです。
 */
public class ShogiUtils {

	/** 段の表示文字列 */
	public static final String[] kanjiNum = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** 棋譜で筋に使われる全角数字 */
	private static final String ZENKAKU_NUM = "１２３４５６７８９";

	/** 棋譜で段に使われる漢数字 */
	private static final String KANJI_NUM = "一二三四五六七八九";

	/**
	 * 先手(SELF)の駒かどうか。壁(48)は先手・後手両方のbitを持つのでどちらの駒でもない
	 * @param piece 駒
	 * @return 先手の駒ならtrue
	 */
	public static boolean isSelfPiece(int piece) {
		// Masking both side bits makes an empty square (0) and the wall (both bits) count as
		// neither side.
		return (piece & (ShogiPiece.SELF | ShogiPiece.ENEMY)) == ShogiPiece.SELF;
	}

	/**
	 * 後手(ENEMY)の駒かどうか
	 * @param piece 駒
	 * @return 後手の駒ならtrue
	 */
	public static boolean isEnemyPiece(int piece) {
		return (piece & (ShogiPiece.SELF | ShogiPiece.ENEMY)) == ShogiPiece.ENEMY;
	}

	/**
	 * 相手の手番を返す
	 * @param sorE 手番(先手16、後手32)
	 * @return 相手の手番
	 */
	public static int getAntiTurn(int sorE) {
		// Any value other than SELF, including 0, yields SELF.
		return sorE == ShogiPiece.SELF ? ShogiPiece.ENEMY : ShogiPiece.SELF;
	}

	/**
	 * 成れる駒が移動元か移動先で敵陣(先手は1~3段、後手は7~9段)に入る場合trueを返す
	 * @param piece 動かす駒
	 * @param from 移動元
	 * @param to 移動先
	 * @return 成れるならtrue
	 */
	public static boolean canPromote(int piece, int from, int to) {
		// piece indexes the CanPromote table directly, so it must lie within that table.
		if (ShogiPiece.CanPromote[piece] != 1) {
			return false;
		}
		if (isSelfPiece(piece)) {
			// pos % 16 is the rank, since a square is file*16+rank: 2三 = 2*16+3 = 35, and 35 % 16
			// = 3. Moving out of the zone also counts.
			return (1 <= from % 16 && from % 16 <= 3) || (1 <= to % 16 && to % 16 <= 3);
		}
		return (7 <= from % 16 && from % 16 <= 9) || (7 <= to % 16 && to % 16 <= 9);
	}

	/**
	 * 平手の初期局面を返す。手数0(先手番)
	 * @return 平手の局面
	 */
	public static PiecePosition getHiratePiecePosition() {
		// 行が段(1~9)、列が筋(9~1)
		int[][] boardPieces = {
				{ ShogiPiece.EKY, ShogiPiece.EKE, ShogiPiece.EGI, ShogiPiece.EKI, ShogiPiece.EOU, ShogiPiece.EKI, ShogiPiece.EGI, ShogiPiece.EKE, ShogiPiece.EKY },
				{ 0, ShogiPiece.EHI, 0, 0, 0, 0, 0, ShogiPiece.EKA, 0 },
				{ ShogiPiece.EFU, ShogiPiece.EFU, ShogiPiece.EFU, ShogiPiece.EFU, ShogiPiece.EFU, ShogiPiece.EFU, ShogiPiece.EFU, ShogiPiece.EFU, ShogiPiece.EFU },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ ShogiPiece.SFU, ShogiPiece.SFU, ShogiPiece.SFU, ShogiPiece.SFU, ShogiPiece.SFU, ShogiPiece.SFU, ShogiPiece.SFU, ShogiPiece.SFU, ShogiPiece.SFU },
				{ 0, ShogiPiece.SKA, 0, 0, 0, 0, 0, ShogiPiece.SHI, 0 },
				{ ShogiPiece.SKY, ShogiPiece.SKE, ShogiPiece.SGI, ShogiPiece.SKI, ShogiPiece.SOU, ShogiPiece.SKI, ShogiPiece.SGI, ShogiPiece.SKE, ShogiPiece.SKY } };
		// Move count 0 makes sente to move. The 40-entry hand array starts with no pieces in hand.
		return new PiecePosition(0, boardPieces, new int[40]);
	}

	/**
	 * 棋譜ファイル(kif, ki2)かどうか
	 * @param file ファイル
	 * @return 棋譜ファイルならtrue
	 */
	public static boolean isKifuFile(File file) {
		return hasKifExtension(file) || hasKi2Extension(file);
	}

	/**
	 * 拡張子がkifかどうか
	 * @param file ファイル
	 * @return kifならtrue
	 */
	public static boolean hasKifExtension(File file) {
		// endsWith is case-sensitive, so ".KIF" is not matched.
		return file.getName().endsWith(".kif");
	}

	/**
	 * 拡張子がki2かどうか
	 * @param file ファイル
	 * @return ki2ならtrue
	 */
	public static boolean hasKi2Extension(File file) {
		return file.getName().endsWith(".ki2");
	}

	/**
	 * 棋譜の全角数字・漢数字(1~9)をアラビア数字に変換する
	 * @param c 文字
	 * @return 1~9、数字でなければ-1
	 */
	public static int getArabicNum(char c) {
		// Full-width digits are tried first. '１' and '一' both give 1.
		int index = ZENKAKU_NUM.indexOf(c);
		if (index == -1) {
			index = KANJI_NUM.indexOf(c);
		}
		return index == -1 ? -1 : index + 1;
	}
}
