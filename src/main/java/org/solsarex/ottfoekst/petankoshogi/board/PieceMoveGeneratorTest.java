package org.solsarex.ottfoekst.petankoshogi.board;

import java.util.Arrays;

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

        int[] humanHand = new int[40];
        Arrays.fill(humanHand, 0);
        PiecePosition pp = new PiecePosition(1, bd, humanHand);
        Assert.assertEquals("合法手の数がおかしいです。", 0L,
                PieceMoveGenerator.getAllLegalMoves(pp, 32).length);
    }
}
