/*
 * Builds positions by hand and checks PieceMoveGenerator.getAllLegalMoves on them. Each test
 * passes a 9x9 int board, a side number and a 40-slot hand count array to PiecePosition. The first
 * test expects no legal moves at all. The second checks that one pawn drop, which would give
 * checkmate, is left out while a nearby drop is still listed.
 */
package org.solsarex.ottfoekst.petankoshogi.board;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class PieceMoveGeneratorTest {

    @Test
    public void getAllLegalMoves_一間龍の合法手取得_テスト() throws Exception {
        int[][] bd = {
                { 40, 33, 31, 0, 0, 0, 0, 0, 0 },
                { 0, 21, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

        // Every hand count is zero, so no drop moves can come from the hand.
        int[] humanHand = new int[40];
        Arrays.fill(humanHand, 0);
        PiecePosition pp = new PiecePosition(1, bd, humanHand);
        // The int length widens to long, matching the long expected value 0L.
        Assert.assertEquals("合法手の数がおかしいです。", 0L,
                PieceMoveGenerator.getAllLegalMoves(pp, 32).length);
    }

    @Test
    public void getAllLegalMoves_端玉への打ち歩詰め_テスト() throws Exception {
        // 後手玉1二、先手は龍9一・金3二・金2四と持ち駒の歩。1三歩打は打ち歩詰め(1一への逃げ道の確認で盤外を見ない)
        int[][] bd = {
                { 31, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 21, 0, 40 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 21, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 24, 0, 0, 0, 0, 0, 0, 0, 0 } };

        int[] hand = new int[40];
        // Slot 17 is the same value used as the moving piece kind in the expected drop moves
        // below.
        hand[17] = 1;
        PiecePosition pp = new PiecePosition(0, bd, hand);
        List<PieceMove> moves = Arrays.asList(PieceMoveGenerator.getAllLegalMoves(pp, 16));
        // contains relies on PieceMove.equals, so from 0, piece 17, no capture and no promotion
        // must all match exactly; 16 + 3 = 19 is suji 1, dan 3.
        Assert.assertFalse("打ち歩詰めの手があります。", moves.contains(new PieceMove(0, 16 + 3, 17, 0, false)));
        // 16 + 4 = 20 is suji 1, dan 4, the drop one square further down that must still be
        // present.
        Assert.assertTrue("歩を打つ手がありません。", moves.contains(new PieceMove(0, 16 + 4, 17, 0, false)));
    }
}
