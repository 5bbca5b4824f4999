/*
 * Tests PiecePosition by playing random games from the starting position. In each position every
 * legal move is applied and undone, and the result must match, field by field, a clone taken
 * beforehand. The hash tests also check that undo restores the hash and that a repeated hash comes
 * with equal fields. Two short USI move lists that differ only by a promotion before a recapture
 * must give equal hashes.
 */
package org.solsarex.ottfoekst.petankoshogi.board;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Assert;
import org.junit.Test;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;
import org.solsarex.ottfoekst.petankoshogi.util.UsiProtocolUtils;

public class PiecePositionTest {

	/**
	 * The generator is seeded from the clock, so each run plays a different game and a failure may
	 * not repeat on the next run.
	 */
	Random random = new Random(System.currentTimeMillis());

    @Test
    public void move_and_back_テスト() throws Exception {
    	PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
    	PieceMove[] moves = PieceMoveGenerator.getAllLegalMoves(piecePosition, getTurn(1));
    	// The game goes on until a position has no legal moves; each round tries every move, then
    	// advances by one random move.
    	while(moves.length > 0){

    		// The clone is taken before the trial moves, so each undo is compared against a fixed
    		// copy.
    		PiecePosition originalPiecePosition = piecePosition.clone();

    		for(int i=0; i<moves.length; i++){
    			PieceMove move = moves[i];
    			piecePosition.movePiecePosition(move);
    			piecePosition.outputBoard();
    			System.out.println("【指し手 = " + move.toString() + "】");
    			// The undo must restore board, both effect arrays, pins, hand, move count, king
    			// squares and score exactly.
    			piecePosition.backPiecePosition(move);
    			checkPiecePositionEquals(piecePosition, originalPiecePosition);
    		}

    		piecePosition.movePiecePosition(moves[random.nextInt(moves.length)]);
    		// The side to move follows from the move count: even gives SELF, odd gives ENEMY.
    		moves = PieceMoveGenerator.getAllLegalMoves(piecePosition, getTurn(piecePosition.getTesu()));
    	}

    }

    /**
     * Each assertion throws AssertionError on a mismatch, so the method returns, always with true,
     * only when every field matches.
     */
    private boolean checkPiecePositionEquals(PiecePosition pos1 , PiecePosition pos2){

    	Assert.assertArrayEquals("盤面が異なります。",pos1.getBoard(), pos2.getBoard());
    	Assert.assertArrayEquals("相手の駒の利きが異なります。",pos1.getEffectOfEnemyPieces(), pos2.getEffectOfEnemyPieces());
       	Assert.assertArrayEquals("自分の駒の利きが異なります。",pos1.getEffectOfSelfPieces(), pos2.getEffectOfSelfPieces());
    	Assert.assertArrayEquals("ピン情報が異なります。",pos1.getPin(), pos2.getPin());
    	Assert.assertArrayEquals("持ち駒が異なります。",pos1.getHandPieces(), pos2.getHandPieces());
    	Assert.assertEquals("手数が異なります。",pos1.getTesu(), pos2.getTesu());
    	Assert.assertEquals("自玉の位置が異なります。",pos1.getSelfKingPos(), pos2.getSelfKingPos());
    	Assert.assertEquals("相手玉の位置が異なります。",pos1.getEnemyKingPos(), pos2.getEnemyKingPos());
    	Assert.assertEquals("評価値が異なります。",pos1.getValue(), pos2.getValue());

    	return true;
    }



    @Test
    public void getHash_テスト() throws Exception {

// 局面毎のハッシュ値
    	Map<Long,PiecePosition> posMap = new HashMap<Long,PiecePosition>();

// 平手の局面を設定
    	PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
    	posMap.put(piecePosition.getHash(), piecePosition);

// 平手の合法手を取得
    	PieceMove[] moves = PieceMoveGenerator.getAllLegalMoves(piecePosition, getTurn(0));
    	while(moves.length > 0){

    		PiecePosition originalPiecePosition = piecePosition.clone();

    		for(int i=0; i<moves.length; i++){
    			PieceMove move = moves[i];
    			piecePosition.movePiecePosition(move);

// 全局面のハッシュ値を保存
    			if(!posMap.containsKey(piecePosition.getHash())){
    				posMap.put(piecePosition.getHash(), piecePosition);
    			}
// ハッシュ値が重複した場合、現在の局面と比較
    			else{
    				Assert.assertTrue("ハッシュ値が重複しています。",checkPiecePositionEquals(posMap.get(piecePosition.getHash()),piecePosition));
    			}

    			piecePosition.outputBoard();
    			System.out.println("【指し手 = " + move.toString() + "】");
    			piecePosition.backPiecePosition(move);
    			// After undo the hash must equal the clone's, so the hash is restored together
    			// with the move.
    			Assert.assertEquals("同一局面のハッシュ値が異なります。",originalPiecePosition.getHash(),piecePosition.getHash());
    		}

    		piecePosition.movePiecePosition(moves[random.nextInt(moves.length)]);
    		moves = PieceMoveGenerator.getAllLegalMoves(piecePosition, getTurn(piecePosition.getTesu()));
    	}

    	System.out.println("全局面数 = " + posMap.size());

    }

    @Test
    public void getHash_成りの有無で同一局面_テスト() throws Exception {
// 成って取られた局面と成らずに取られた局面(取りありと空き升への成り)
    	Assert.assertEquals("取って成った局面のハッシュ値が異なります。", getHashAfter("7g7f 3c3d 8h2b+ 3a2b"), getHashAfter("7g7f 3c3d 8h2b 3a2b"));
    	// Here 3c is empty after 3c3d, so the bishop promotes on an empty square before it is
    	// taken.
    	Assert.assertEquals("空き升で成った局面のハッシュ値が異なります。", getHashAfter("7g7f 3c3d 8h3c+ 2b3c"), getHashAfter("7g7f 3c3d 8h3c 2b3c"));
    }

    private long getHashAfter(String moves){
    	PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
    	// The moves are applied one at a time, because each USI string is converted against the
    	// position as it stands.
    	for(String move : moves.split(" ")){
    		piecePosition.movePiecePosition(UsiProtocolUtils.convertToPieceMove(move, piecePosition));
    	}
    	return piecePosition.getHash();
    }

    private int getTurn(int tesu){
    	return tesu % 2 == 0 ? ShogiPiece.SELF : ShogiPiece.ENEMY;
    }

}
