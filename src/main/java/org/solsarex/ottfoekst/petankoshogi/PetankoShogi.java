/*
 * Runs a USI engine loop over standard input and output. A calculation core is chosen from the
 * first argument, and one position is kept that each position command rebuilds from the standard
 * start. On go, the core is asked for a move for the side given by the move count, or the engine
 * resigns when that side has no legal move. The loop ends at quit or at end of input.
 */
package org.solsarex.ottfoekst.petankoshogi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.ShogiPiece;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.CalculationCoreOfSolsarexShogi;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderEasyPieceValue;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderEasyPieceValueMulti;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderPieceExchange;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderPieceExchangeAlphaBeta;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderPieceExchangeMinMax;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationCoreBasicIf;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationCoreStrongest;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationRandom;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;
import org.solsarex.ottfoekst.petankoshogi.util.UsiProtocolUtils;

/**
 * 将棋エンジンの起動クラス。標準入力からUSIのコマンドを1行ずつ読み、標準出力に応答する。
 * 引数は 計算エンジンのクラス名(省略時はCalculationCoreOfSolsarexShogi) と 探索深さ(省略時は2)
 */
public class PetankoShogi {

	public static void main(String[] args) throws IOException, InterruptedException {
		String coreName = args.length > 0 ? args[0] : "CalculationCoreOfSolsarexShogi";
		// A non-numeric depth makes parseInt throw NumberFormatException before any command is
		// read, and the clock-based seed makes seeded cores vary from run to run.
		int depth = args.length > 1 ? Integer.parseInt(args[1]) : 2;
		CalculationCoreBasicIf calculationCore = createCalculationCore(coreName, depth, System.currentTimeMillis());
		if (calculationCore == null) {
			System.err.println("unknown calculation core : " + coreName);
			// Status 1 with the name on standard error is what the process test checks for an
			// unknown core.
			System.exit(1);
		}

		PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = reader.readLine()) != null) {
			// After trim and splitting on runs of spaces, an empty line becomes one empty token,
			// which matches no command and is ignored like any unknown command.
			String[] tokens = line.trim().split(" +");
			if (tokens[0].equals("usi")) {
				System.out.println("id name petankoshogi");
				System.out.println("id author solsarex");
				System.out.println("usiok");
			} else if (tokens[0].equals("isready")) {
				System.out.println("readyok");
			} else if (tokens[0].equals("position")) {
				// position startpos moves 7g7f ...
				piecePosition = ShogiUtils.getHiratePiecePosition();
				// Tokens 0 to 2 are position, startpos and moves, so moves begin at index 3. Token
				// 1 is not read, so moves are always applied from the start. Each move is
				// converted against the current position before it is applied, because conversion
				// reads the moving and captured pieces from the board.
				for (int index = 3; index < tokens.length; index++) {
					piecePosition.movePiecePosition(UsiProtocolUtils.convertToPieceMove(tokens[index], piecePosition));
				}
			} else if (tokens[0].equals("go")) {
				// An even count means SELF moves; e.g. after 7g7f 3c3d 8h2b+ the count is 3, so
				// ENEMY moves.
				int sorE = piecePosition.getTesu() % 2 == 0 ? ShogiPiece.SELF : ShogiPiece.ENEMY;
				if (PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE).length == 0) {
					System.out.println("bestmove resign");
				} else {
					System.out.println("bestmove " + UsiProtocolUtils.convertToSfenMove(calculationCore.calculateNextMove(sorE, piecePosition)));
				}
			} else if (tokens[0].equals("quit")) {
				break;
			}
		}
	}

	/**
	 * クラス名から計算エンジンを作る
	 * @return 知らない名前ならnull
	 */
	private static CalculationCoreBasicIf createCalculationCore(String coreName, int depth, long seed) throws IOException {
		// Names must match exactly; only the four search cores take the depth, and
		// CalculationCoreOfSolsarexShogi takes neither depth nor seed.
		switch (coreName) {
		case "CalculationRandom":
			return new CalculationRandom(seed);
		case "CalculationConsiderEasyPieceValue":
			return new CalculationConsiderEasyPieceValue(seed);
		case "CalculationConsiderEasyPieceValueMulti":
			return new CalculationConsiderEasyPieceValueMulti(depth, seed);
		case "CalculationConsiderPieceExchange":
			return new CalculationConsiderPieceExchange(seed);
		case "CalculationConsiderPieceExchangeMinMax":
			return new CalculationConsiderPieceExchangeMinMax(depth, seed);
		case "CalculationConsiderPieceExchangeAlphaBeta":
			return new CalculationConsiderPieceExchangeAlphaBeta(depth, seed);
		case "CalculationCoreStrongest":
			return new CalculationCoreStrongest(depth, seed);
		case "CalculationCoreOfSolsarexShogi":
			return new CalculationCoreOfSolsarexShogi();
		default:
			return null;
		}
	}
}
