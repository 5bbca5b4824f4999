/*
 * Builds an opening book from game record files and writes it as two binary files. main hands each
 * argument path to the reader, which walks folders recursively. Each even-game .kif or .ki2 file
 * is parsed into PieceMove arrays by replaying the moves on a starting position. Every move is
 * then recorded under the hash of the position it was played from, in a static sorted hash set and
 * a hash-to-moves map. The static beforeTo carries the previous destination to the next
 * conversion, so moves must be converted in game order. Only after all inputs are read does
 * writeStandardMoveFile emit a data file and a pointer file in ascending hash order.
 */
package org.solsarex.ottfoekst.tools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.ShogiPiece;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;

/**
 * 定石ファイル生成器
 */
public class StandardMoveGenerator {
	/**
	 * 定石ファイルに書き込むときに用いるコンパレータ
	 */
	private static class SMEComparator implements Comparator<StandardMoveElement>{

		/* (非 Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(StandardMoveElement sme1, StandardMoveElement sme2) {
			// Higher kifuNum sorts first, so the most-played move leads each list; for counts 5
			// and 2 the result is 2-5 = -3, placing the 5 first. Ties are broken by ascending
			// from, to, piece and promotion flag.
			if(sme1.getKifuNum() != sme2.getKifuNum()) return sme2.getKifuNum() - sme1.getKifuNum();
			if(sme1.getFrom() != sme2.getFrom()) return sme1.getFrom() - sme2.getFrom();
			if(sme1.getTo() != sme2.getTo()) return sme1.getTo() - sme2.getTo();
			if(sme1.getPiece() != sme2.getPiece()) return sme1.getPiece() - sme2.getPiece();
			return sme1.getIsPromote() - sme2.getIsPromote();
		}
		
	}
	
	/** 単調増加局面ハッシュ集合 */
	private static Set<Long> boardHashMonotoneSet = new TreeSet<Long>();
	
	/** 定石指し手マップ */
	private static Map<Long, List<StandardMoveElement>> standardMoveMap = new HashMap<Long, List<StandardMoveElement>>();
	
	/** 1つ前の指し手の指し先座標 */
	private static int beforeTo = 0;
	
	/**
	 * 引数に棋譜ファイルが置いてあるフォルダまたは棋譜ファイルのパスを指定する
	 * @param args 
	 * @throws IOException ファイル読み込みIO例外
	 */
	public static void main(String[] args) throws IOException{
		// Every path is parsed before anything is written, because the output is produced once
		// from the static map that accumulates across all inputs.
		for(String kifuFileOrFolder : args) {
			File kifuFileOrFolderFile = new File(kifuFileOrFolder);
			readKifuDataAndCreateStandardMoveMapOnMemory(kifuFileOrFolderFile);
		}
		writeStandardMoveFile();
	}
	
	/**
	 *  棋譜を読み込み、定石マップをメモリ上に作成する
	 * @param kifuFileOrFolder 実際に読み込む対象のファイルか、そのフォルダ
	 * @throws IOException ファイル読み込みIO例外
	 */
	private static void readKifuDataAndCreateStandardMoveMapOnMemory(File kifuFileOrFolder) throws IOException {
		// Folders are walked recursively, so records in nested subfolders are included.
		if(kifuFileOrFolder.isDirectory()) {
			for(File kifuFile : kifuFileOrFolder.listFiles()) {
				// ファイル一覧を取得
				readKifuDataAndCreateStandardMoveMapOnMemory(kifuFile);
			}
		}
		// kif, ki2拡張子以外のものは読み込まない
		else if(ShogiUtils.isKifuFile(kifuFileOrFolder)) {
			// Any exception while parsing, such as the IllegalArgumentException raised for an
			// unresolvable ki2 move, is caught here and the file is skipped. The map is only
			// updated after the whole file has converted, so a failing file adds no moves.
			try {
				// 棋譜データを読み取り
				String[] kifuDataList = readKifuData(kifuFileOrFolder);
				if(isHirateKifuDataList(kifuDataList)) {
					// 棋譜データをPieceMove配列に変換
					PieceMove[] pieceMoveList = null;
					if(ShogiUtils.hasKifExtension(kifuFileOrFolder)) {
						pieceMoveList = createPieceMoveListFromKifFile(kifuDataList);
					}
					else if(ShogiUtils.hasKi2Extension(kifuFileOrFolder)) {
						pieceMoveList = createPieceMoveListFromKi2File(kifuDataList);
					}
					// メモリ上の定石リスト作成
					createStandardMoveMapOnMemory(pieceMoveList);
				}
				else {
					System.out.println("skip not-hirate kifu file : path = " + kifuFileOrFolder.getAbsolutePath());
				}
			} catch(Exception e) {
				System.out.println("illegal kifu file : path = " + kifuFileOrFolder.getAbsolutePath());
			}
		}
	}
	
	/**
	 * 棋譜ファイルを読み取り、行ごとの文字列配列として取得する
	 * @param kifuFile 棋譜ファイル
	 * @return 棋譜の行の文字列の配列
	 * @throws IOException ファイル読み込みIO例外
	 */
	private static String[] readKifuData(File kifuFile) throws IOException {
		List<String> kifuData = new ArrayList<String>();
		// FileReader with no charset given decodes the lines with the platform default charset.
		try(FileReader fr = new FileReader(kifuFile);
				BufferedReader br = new BufferedReader(fr);) {
			String line = null;
			while((line = br.readLine()) != null) {
				kifuData.add(line);
			}
		}
		return kifuData.toArray(new String[]{});
	}
	/**
	 * 棋譜が平手かどうかを判定する
	 * @param kifuDataList 棋譜の行の文字列配列
	 * @return 平手かどうかの判定
	 */
	private static boolean isHirateKifuDataList(String[] kifuDataList) {
		// Only the first line containing 手合割 is examined. A file with no such line counts as an
		// even game and is accepted.
		int teaiwariIndex = -1;
		for(int index = 0; index < kifuDataList.length; index++) {
			String kifuData = kifuDataList[index];
			if(kifuData.contains("手合割")) {
				teaiwariIndex = index;
				break;
			}
		}
		return teaiwariIndex == -1 || (teaiwariIndex != -1 && kifuDataList[teaiwariIndex].contains("平手"));
	}
	
	/**
	 * kif形式の棋譜ファイルから指し手の配列を作成する
	 * @param kifuDataList 棋譜の行の文字列配列
	 * @return 指し手の配列
	 */
	private static PieceMove[] createPieceMoveListFromKifFile(String[] kifuDataList) {
		List<PieceMove> pieceMoveList = new ArrayList<PieceMove>();
		PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
		// tesu counts from 1, so odd values are the first player's moves; it decides the side bits
		// of dropped pieces.
		int tesu = 1;
		for(String kifuData : kifuDataList) {
			// 棋譜データの1行が棋譜かどうかを判別
			if(kifuData.length() > 0 && kifuData.charAt(0) == ' ' && !kifuData.contains("投了") && !kifuData.contains("中断")
					// 詰み・千日手などの終局の行は指し手で始まらない
					&& kifuData.matches(" *\\d+ +[1-9１-９同].*")) {
				// 行が棋譜のとき棋譜とカッコの中身を取得
				String[] kifuAndFrom = new String[]{
						kifuData.substring(5, kifuData.indexOf('(')).trim(),
						kifuData.substring(kifuData.indexOf("(")+1, kifuData.indexOf(")"))};
				// The move text is taken from index 5 up to '(' and the origin from inside the
				// parentheses; "   1 ７六歩(77)" yields "７六歩" and "77".
				PieceMove pieceMove = convertToPieceMove(kifuAndFrom, piecePosition, tesu);
				pieceMoveList.add(pieceMove);
				// The board must be advanced after each move, because the next conversion reads
				// the moving and captured pieces from it.
				piecePosition.movePiecePosition(pieceMove);
				tesu++;
			}
		}
		return pieceMoveList.toArray(new PieceMove[]{});
	}
	
	/**
	 * ki2形式の棋譜ファイルから指し手の配列を作成する
	 * @param kifuDataList 棋譜の行の文字列配列
	 * @return 指し手の配列
	 */
	private static PieceMove[] createPieceMoveListFromKi2File(String[] kifuDataList) {
		List<PieceMove> pieceMoveList = new ArrayList<PieceMove>();
		PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
		int tesu = 1;
		for(String kifuData : kifuDataList) {
			// 棋譜データの1行が棋譜かどうかを判別
			if(kifuData.length() > 0
					&& (kifuData.charAt(0) == '▲' || kifuData.charAt(0) == '△')) {
				// 行が棋譜のとき区切り棋譜を取得
				String[] kifuListOfLine = kifuData.split("\\▲|△");
				// The line starts with a marker, so the split yields an empty first element; "▲７六歩
				// △３四歩" gives "", "７六歩 " and "３四歩", which is why the index starts at 1.
				for(int index = 1; index < kifuListOfLine.length; index++) {
					PieceMove pieceMove = convertToPieceMove(kifuListOfLine[index].trim(), piecePosition, tesu);
					pieceMoveList.add(pieceMove);
					piecePosition.movePiecePosition(pieceMove);
					tesu++;
				}
			}
		}
		return pieceMoveList.toArray(new PieceMove[]{});
	}
	
	/**
	 * kif形式の棋譜と移動元の組についてPieceMove形式に変換する
	 * @param kifuAndFrom 棋譜と移動元の文字列の組 
	 * @param piecePosition 局面
	 * @param tesu 手数
	 * @return 変換されたPieceMove
	 */
	private static PieceMove convertToPieceMove(String[] kifuAndFrom, PiecePosition piecePosition, int tesu) {
		kifuAndFrom = convertToArabicNumKifu(kifuAndFrom);
		// Squares are encoded as file*16+rank, so origin "77" becomes 7*16+7 = 119. A drop (打)
		// gets origin 0.
		int from = kifuAndFrom[0].contains("打") ?
				0 : Character.getNumericValue(kifuAndFrom[1].charAt(0)) * 16 + Character.getNumericValue(kifuAndFrom[1].charAt(1));
		int to = getToPosFromKifu(kifuAndFrom[0]);
		// For a board move the piece is read from the current board; for a drop it is looked up
		// from the move text.
		int piece = from == 0 ? getDroppedPiece(kifuAndFrom[0], tesu) : piecePosition.getBoard()[from];
		int capturePiece = piecePosition.getBoard()[to];
		// A trailing 成 marks promotion, but a trailing 不成 also ends in 成 and must be excluded.
		boolean isPromote = kifuAndFrom[0].endsWith("成") && !kifuAndFrom[0].endsWith("不成");
		// The destination is stored back as two decimal digits, file*10+rank (to = 119 gives 77),
		// so that a 同 in the next move can be replaced by it. This must happen after the current
		// move's own 同 has been resolved.
		beforeTo = to/16 * 10 + to%16;
		return new PieceMove(from, to, piece, capturePiece, isPromote);
	}
	
	/**
	 * ki2形式の棋譜についてPieceMove形式に変換する
	 * @param kifu 棋譜
	 * @param piecePosition 局面
	 * @param tesu 手数
	 * @return 変換されたPieceMove
	 */
	private static PieceMove convertToPieceMove(String kifu, PiecePosition piecePosition, int tesu) {
		kifu = convertToArabicNumKifu(kifu);
		// ki2 moves give no origin, so it is recovered from the legal moves on the current board.
		int from = getFromPosConsiderPiecePosition(kifu, piecePosition, tesu);
		int to = getToPosFromKifu(kifu);
		int piece = from == 0 ? getDroppedPiece(kifu, tesu) : piecePosition.getBoard()[from];
		int capturePiece = piecePosition.getBoard()[to];
		boolean isPromote = kifu.endsWith("成") && !kifu.endsWith("不成");
		beforeTo = to/16 * 10 + to%16;
		return new PieceMove(from, to, piece, capturePiece, isPromote);
	}
	
	/**
	 * 指し先座標を取得する
	 * @param kifu 棋譜
	 * @return 指し先座標
	 */
	private static int getToPosFromKifu(String kifu) {
		// After digit conversion the first two characters are file and rank; "76歩" gives 7*16+6 =
		// 118.
		return Character.getNumericValue(kifu.charAt(0)) * 16 + Character.getNumericValue(kifu.charAt(1));
	}
	
	/**
	 * ki2形式の棋譜について移動元座標をpiecePositionを考慮して求める
	 * @param kifu 棋譜
	 * @param piecePosition 局面
	 * @param tesu 手数
	 * @return 移動元座標
	 */
	private static int getFromPosConsiderPiecePosition(String kifu, PiecePosition piecePosition, int tesu) {
		if(kifu.contains("打")) return 0;
		
		int from = 0;
		// 先手なら16、後手なら32
		int turn = tesu%2 == 1 ? 16 : 32;
		
		// 手番と指し先座標の組について全合法手を取得
		PieceMove[] allMovesOnBoardTowardToPos = PieceMoveGenerator.getAllLegalMovesOnBoardTowardToPos(piecePosition, turn, getToPosFromKifu(kifu), kifu.endsWith("成") && !kifu.endsWith("不成"));
		
		// 移動対象駒の抽出
		PieceMove[] filteredPieceMoves = getFilteredPieceMovesConsiderPiece(allMovesOnBoardTowardToPos, getPieceFromKifu(kifu, tesu));
		// With no candidate the origin stays 0, and convertToPieceMove then treats the move as a
		// drop.
		if(filteredPieceMoves.length == 0) {
			from = 0;
		} else if(filteredPieceMoves.length == 1) {
			from = filteredPieceMoves[0].getFrom();
		} else {
			// Several pieces of the same kind can reach the square, so direction words such as 右
			// or 上 pick one. If none or several remain, an exception is thrown and the caller
			// skips the file.
			PieceMove[] reFilteredPieceMoves = getFilteredPieceMovesConsiderDirection(filteredPieceMoves, kifu, turn);
			if(reFilteredPieceMoves.length == 1) {
				from = reFilteredPieceMoves[0].getFrom();
			} else if(reFilteredPieceMoves.length == 0) {
				System.out.println("wrong kifu : " + kifu);
				throw new IllegalArgumentException(kifu);
			} else {
				System.out.println("difficult kifu : " + kifu);
				throw new IllegalArgumentException(kifu);
			}
		}
		return from;
	}
	
	/**
	 * ki2形式の棋譜について動かす駒を取得する
	 * @param kifu 棋譜
	 * @param tesu 手数
	 * @return 駒の種類
	 */
	private static int getPieceFromKifu(String kifu, int tesu) {
		// 駒を取得
		int piece = getDroppedPiece(kifu.replace('竜', '龍'), tesu);

		// 成を含み成で終わらないときは成駒
		int promote = kifu.contains("成") && !kifu.endsWith("成") ? 8 : 0;
		// 8 is added when 成 appears but is not the last character. "45成銀" therefore names an
		// already promoted silver, while "45銀成" is an unpromoted silver that promotes on this
		// move.
		return piece | promote;
	}
	
	/**
	 * ki2形式の棋譜について移動元の組のPieceMoveから行きたい駒だけを取り出す
	 * @param pieceMoves 指し手の配列
	 * @param piece 駒
	 * @return 抽出された指し手の配列
	 */
	private static PieceMove[] getFilteredPieceMovesConsiderPiece(PieceMove[] pieceMoves, int piece) {
		List<PieceMove> filteredPieceMoves = new ArrayList<PieceMove>();
		for(PieceMove pieceMove : pieceMoves) {
			// The comparison includes the side bits, so only the mover's pieces pass.
			if(pieceMove.getPiece() == piece) {
				filteredPieceMoves.add(pieceMove);
			}
		}
		return filteredPieceMoves.toArray(new PieceMove[]{});
	}
	
	/**
	 * ki2形式の棋譜について指し先座標が移動元の組のPieceMoveの方向に一致するものを返す
	 * @param pieceMoves 指し手の配列
	 * @param kifu 棋譜
	 * @param turn 手番
	 * @return 抽出された指し手の配列
	 */
	private static PieceMove[] getFilteredPieceMovesConsiderDirection(PieceMove[] pieceMoves, String kifu, int turn) {
		// 行き過ぎ制約を考慮しない
		PieceMove[] filteredPieceMoves = getFilteredPieceMovesConsiderDirection(pieceMoves, kifu, turn, false);
		// 複数の指し手があるときは行き過ぎ制約を考慮
		if(filteredPieceMoves.length > 1) {
			// The loose pass also accepts origins on the destination's own file for 右 and 左. If
			// that still leaves several moves, the strict comparison is rerun on the original list
			// rather than on the loose result.
			return getFilteredPieceMovesConsiderDirection(pieceMoves, kifu, turn, true);
		}
		return filteredPieceMoves;
	}
	
	/**
	 * ki2形式の棋譜について指し先座標が移動元の組のPieceMoveの方向に一致するものを返す
	 * @param pieceMoves 指し手の配列
	 * @param kifu 棋譜
	 * @param turn 手番
	 * @param isRestricted 行き過ぎ制約を適用するか
	 * @return 抽出された指し手の配列
	 */
	private static PieceMove[] getFilteredPieceMovesConsiderDirection(PieceMove[] pieceMoves, String kifu, int turn, boolean isRestricted) {
		List<PieceMove> filteredPieceMoves = new ArrayList<PieceMove>();
		for(PieceMove pieceMove : pieceMoves) {
			boolean isMatch = true;
			// 移動元
			int fromSuji = pieceMove.getFrom() / 16;
			int fromDan = pieceMove.getFrom() % 16;
			// 指し手
			int toSuji = Character.getNumericValue(kifu.charAt(0));
			int toDan = Character.getNumericValue(kifu.charAt(1));
			for(int charIndex = 0; charIndex < kifu.length(); charIndex++) {
				char c = kifu.charAt(charIndex);
				// For the first player (16), moving up means the rank number decreases, e.g. rank
				// 7 to rank 6; for the second player it is reversed.
				if(c == '上' || c == '行') {
					isMatch = turn == 16 ? toDan < fromDan : fromDan < toDan;
				} else if(c == '右') {
					// For the first player 右 requires the origin's file number to be below the
					// destination's, strictly in the restricted pass; for the second player it is
					// reversed.
					if(isRestricted) isMatch = turn == 16 ? fromSuji < toSuji : toSuji < fromSuji;
					else isMatch = turn == 16 ? fromSuji <= toSuji : toSuji <= fromSuji;
				} else if(c == '左') {
					if(isRestricted) isMatch = turn == 16 ? toSuji < fromSuji : fromSuji < toSuji;
					else isMatch = turn == 16 ? toSuji <= fromSuji : fromSuji <= toSuji;
				} else if(c == '寄') {
					// 同じ段で列が異なる場合
					isMatch = fromDan == toDan && fromSuji != toSuji;
				} else if(c == '引') {
					// 引 is the reverse of 上: the first player's rank number must increase.
					isMatch = turn == 16 ? toDan > fromDan : fromDan > toDan;
				} else if(c == '直') {
					// 直 requires the same file and a forward step for the mover.
					isMatch = turn == 16 ? fromSuji == toSuji && toDan < fromDan : fromSuji == toSuji && fromDan < toDan;
				} else continue;
				// Characters that are not direction words are skipped, and checking stops at the
				// first direction that fails.
				if(!isMatch) break;
			}
			if(isMatch) filteredPieceMoves.add(pieceMove);
		}
		return filteredPieceMoves.toArray(new PieceMove[]{});
	}
	
	/**
	 * 棋譜と移動元の組について棋譜をアラビア数字に変換する
	 * @param kifuAndFrom 棋譜と移動元の組
	 * @return 変換された棋譜と移動元の組
	 */
	private static String[] convertToArabicNumKifu(String[] kifuAndFrom) {
		// Only the move text is converted; the origin in parentheses is already in ASCII digits.
		return new String[]{convertToArabicNumKifu(kifuAndFrom[0]), kifuAndFrom[1]};
	}
	
	/**
	 * 棋譜をアラビア数字に変換する
	 * @param kifu 棋譜
	 * @return アラビア数字に変換された棋譜
	 */
	private static String convertToArabicNumKifu(String kifu) {
		StringBuilder buf = new StringBuilder();
		int arabicNum = -1;
		for(int charIndex = 0; charIndex < kifu.length(); charIndex++) {
			char c = kifu.charAt(charIndex);
			// 同 is replaced by the previous destination's two digits, so after a move to 76, "同歩"
			// becomes "76歩".
			if(c == '同') buf.append(beforeTo);
			else if((arabicNum = ShogiUtils.getArabicNum(c)) != -1) buf.append(arabicNum);
			else if(c == ' ' || c == '　') continue;
			else buf.append(c);
		}
		return buf.toString();
	}
	
	/**
	 * 打つ駒を取得する
	 * @param kifu 棋譜
	 * @param tesu 手数
	 * @return 打つ駒の種類
	 */
	private static int getDroppedPiece(String kifu, int tesu) {
		// The first index in komaStrForKind whose string occurs in the text is taken; if none
		// matches, the index is 0.
		int piece = 0;
		for(int index = 0; index < ShogiPiece.komaStrForKind.length; index++) {
			if(kifu.indexOf(ShogiPiece.komaStrForKind[index]) != -1) {
				piece = index;
				break;
			}
		}
		int turn = tesu%2 == 1 ? 16 : 32;
		// & binds tighter than |, so bits 0x10 and 0x20 are cleared from the index first and then
		// the mover's side, 16 or 32, is set.
		return piece & ~0x10 & ~0x20 | turn;
	}
	
	/**
	 * 棋譜マップをメモリ上に作成する
	 * @param pieceMoveList 指し手の配列
	 */
	private static void createStandardMoveMapOnMemory(PieceMove[] pieceMoveList) {
		// 局面データ
		PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
		for(PieceMove pieceMove : pieceMoveList) {
			// The hash is taken before the move is applied, so each entry lists the moves played
			// from that position.
			long hash = piecePosition.getHash();
			StandardMoveElement standardMoveElement
			= new StandardMoveElement((short)pieceMove.getFrom(), (short)pieceMove.getTo(), (short)pieceMove.getPiece(),
					pieceMove.isPromoted() ? (byte)1 : (byte)0);
			// A position seen for the first time gets a new list holding this move with count 1.
			if(!boardHashMonotoneSet.contains(hash)) {
				boardHashMonotoneSet.add(hash);
				List<StandardMoveElement> standardMoveList = new ArrayList<StandardMoveElement>();
				standardMoveList.add(standardMoveElement);
				standardMoveMap.put(hash, standardMoveList);
			}
			// 単調増加リストにあるとき
			else {
				List<StandardMoveElement> standardMoveList = standardMoveMap.get(hash);
				// contains and equals compare only the four move fields. A duplicate is never
				// added, so at most one stored element is counted up.
				if(standardMoveList.contains(standardMoveElement)) {
					for(StandardMoveElement element : standardMoveList) {
						if(element.equals(standardMoveElement)) {
							element.countUpKifuNum();
						}
					}
				}
				// 指し手リストにないとき
				else standardMoveList.add(standardMoveElement);
			}
			// The position is advanced so the next iteration hashes the position that follows this
			// move.
			piecePosition.movePiecePosition(pieceMove);
		}
	}
	
	/**
	 * ファイルに書き込み用のファイル出力ストリームで書き込み込む
	 * @throws IOException
	 */
	private static void writeStandardMoveFile() throws IOException {
		// windows用ファイルパス
		String outPath = ".\\out\\";
		try(
			DataOutputStream standardMoveStream
					= new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(outPath + "ps.stdmv"))));
			DataOutputStream standardMovePtrStream
					= new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(outPath + "ps.stdmv.ptr"))));
		) {
			// This running offset into the data file is written to the pointer file next to each
			// hash, giving 16-byte entries. They come out in ascending hash order because the set
			// is a TreeSet.
			long standardMoveLogicalSize = 0;
			for(long hash : boardHashMonotoneSet) {
				List<StandardMoveElement> standardMoveList = standardMoveMap.get(hash);
				// The list is sorted just before writing, so each block lists its most-played
				// moves first.
				Collections.sort(standardMoveList, new SMEComparator());
				standardMovePtrStream.writeLong(hash);
				standardMovePtrStream.writeLong(standardMoveLogicalSize);
				standardMoveLogicalSize += writeStandardMoveStream(standardMoveStream, hash, standardMoveList);
			}
		}
	}
	
	/**
	 * 定石ファイルにストリームで書き込む
	 * @param stream
	 * @param hash
	 * @param standardMoveList
	 * @throws IOException
	 */
	private static long writeStandardMoveStream(DataOutputStream stream, long hash, List<StandardMoveElement> standardMoveList) throws IOException {
		// Each block holds an 8-byte hash, a 2-byte move count and 11 bytes per move (2+2+2+1+4).
		// Three moves take 8+2+33 = 43 bytes, which is the value returned and added to the offset.
		long writeSize = 0;
		stream.writeLong(hash);
		writeSize += 8;
		// writeShort keeps only the low 16 bits of the list size.
		stream.writeShort(standardMoveList.size());
		writeSize += 2;
		for(StandardMoveElement element : standardMoveList) {
			stream.writeShort(element.getFrom());
			writeSize += 2;
			stream.writeShort(element.getTo());
			writeSize += 2;
			stream.writeShort(element.getPiece());
			writeSize += 2;
			stream.writeByte(element.getIsPromote());
			writeSize += 1;
			stream.writeInt(element.getKifuNum());
			writeSize += 4;
		}
		return writeSize;
	}
}
