/*
 * Generates the shogi moves available to one side of a PiecePosition, and estimates the value of
 * piece exchanges on its squares. Side 16 is sente and 32 is gote. getAllLegalMoves is the entry
 * point: if the side to move is in check it returns only evasions (king steps, captures of the
 * checker, interpositions); otherwise it returns board moves found square by square, followed by
 * hand-piece drops. Generation reads the position's board, its per-square effect bit masks
 * (adjacent directions in the low 16 bits, sliding directions from bit 16) and its pin table.
 * getBestValueConsiderExchange separately collects both sides' pieces that reach a square and runs
 * a minimax over recapture sequences on cloned positions.
 */
package org.solsarex.ottfoekst.petankoshogi.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;
import org.solsarex.ottfoekst.petankoshogi.util.StopWatch;

/**
 * Every member is static, so the only shared state is the stop watch; positions are passed in by
 * the caller.
 */
public class PieceMoveGenerator {
    /** 駒の価値の絶対値の昇順に並び替えるコンパレータ */
    public static class PieceValueComparator implements Comparator<PieceMove> {
        @Override
        public int compare(PieceMove pm1, PieceMove pm2) {
            // Ranks by the absolute komaValue of the moving piece code, so sente and gote pieces
            // of one kind compare equal; ascending order puts the cheapest attacker first, which
            // is the order the exchange search spends attackers in.
            return getAbs(ShogiPiece.komaValue[pm1._piece]) - getAbs(ShogiPiece.komaValue[pm2._piece]);
        }
    }

    /**
     * One timer shared by all calls; each named section started in getAllLegalMoves is stopped on
     * every return path, so the sections always end in pairs.
     */
    private static StopWatch stopWatch = StopWatch.getInstance();

    /**
     * 与えられたSorEについての全合法手の配列を返す
     * 
     * @param piecePosition
     * @param SorE
     * @return
     */
    public static PieceMove[] getAllLegalMoves(PiecePosition piecePosition, int SorE) {
        stopWatch.start("全合法手探索");

        List<PieceMove> legalMoveList = new ArrayList<>();

        // Sente is in check when any bit of the opponent's effect is set on its king square;
        // evasions are then the whole answer, and neither ordinary board moves nor drops are
        // generated.
        if (SorE == 16 && piecePosition._effectOfEnemyPieces[piecePosition._selfKingPos] != 0) {
            // 先手玉に王手がかかっているとき
            legalMoveList.addAll(getAllAntiCheckMoves(piecePosition, SorE));

            // The outer section must be stopped before this early return, or it would stay open.
            stopWatch.stop("全合法手探索");

            return legalMoveList.toArray(new PieceMove[0]);
        }
        // Gote mirrors the sente test, reading sente's effect on the gote king square.
        if (SorE == 32 && piecePosition._effectOfSelfPieces[piecePosition._enemyKingPos] != 0) {
            // 後手玉に王手がかかっているとき
            stopWatch.start("王手解除");
            legalMoveList.addAll(getAllAntiCheckMoves(piecePosition, SorE));
            stopWatch.stop("王手解除");

            stopWatch.stop("全合法手探索");

            return legalMoveList.toArray(new PieceMove[0]);
        }

        // 盤上の駒を動かす手を探索
        stopWatch.start("盤上の駒を動かす手探索");
        // Board moves come first in the result, then drops, in the order their helpers produce
        // them.
        legalMoveList.addAll(getAllOnBoardMoves(piecePosition, SorE));
        stopWatch.stop("盤上の駒を動かす手探索");

        // 持ち駒を打つ手を探索
        stopWatch.start("駒を打つ手探索");
        legalMoveList.addAll(getAllPutMoves(piecePosition, SorE));
        stopWatch.stop("駒を打つ手探索");

        stopWatch.stop("全合法手探索");

        return legalMoveList.toArray(new PieceMove[0]);
    }

    /**
     * 王手を解除する合法手を得る
     * 
     * @param piecePosition 現在の盤面
     * @param sorE          手番
     * @return 王手を解除する合法手
     */
    private static List<PieceMove> getAllAntiCheckMoves(PiecePosition piecePosition, int sorE) {
        List<PieceMove> antiCheckMoveList = new ArrayList<>();
        int kingPos;
        int[] effectOfPieces;

        // Picks the king of the side to move and the effect array of the side attacking it, so the
        // rest of the method works for either side.
        if (sorE == 16) {
            kingPos = piecePosition._selfKingPos;
            effectOfPieces = piecePosition._effectOfEnemyPieces;
        } else {
            kingPos = piecePosition._enemyKingPos;
            effectOfPieces = piecePosition._effectOfSelfPieces;
        }

        // x & (x - 1) clears the lowest set bit, so the result is nonzero only when two or more
        // attack bits are set, e.g. 0b0101 & 0b0100 = 0b0100; one capture or block cannot answer
        // two attackers, so only king moves are offered.
        if ((effectOfPieces[kingPos] & (effectOfPieces[kingPos] - 1)) != 0) {
            // 両王手の場合玉を動かすしかない
            addAllKingMoves(antiCheckMoveList, piecePosition, sorE, kingPos, effectOfPieces[kingPos]);
        } else {
            int effect = effectOfPieces[kingPos];
            // A single bit is set here, so getDirectionId recovers the one attacking direction
            // from either the adjacent or the sliding half of the mask.
            int direction = getDirectionId(effect);

            // Below 1 << 16 only an adjacent bit is set, so the checker stands right next to the
            // king at kingPos - Direct[direction] and cannot be blocked. In the other branch the
            // checker is found by search from the king against that direction, and the empty
            // squares between them are also tried for interposition.
            if (effect < (1 << 16)) {
                // 近接駒の利き
                // 近接駒を取れるか確認
                addAllMovesTowardToPos(antiCheckMoveList, piecePosition, sorE, kingPos - ShogiPiece.Direct[direction]);
                // 玉が逃げる手
                addAllKingMoves(antiCheckMoveList, piecePosition, sorE, kingPos, effectOfPieces[kingPos]);
            } else {
                // 遠隔駒の利き
                // 玉が逃げる手
                addAllKingMoves(antiCheckMoveList, piecePosition, sorE, kingPos, effectOfPieces[kingPos]);
                // 遠隔駒を取れるか確認
                addAllMovesTowardToPos(antiCheckMoveList, piecePosition, sorE,
                        piecePosition.search(kingPos, -ShogiPiece.Direct[direction]));
                // 合駒を打つ
                addAllInterposedPieceMove(antiCheckMoveList, piecePosition, sorE, kingPos, direction);
            }
        }

        return antiCheckMoveList;
    }

    /**
     * 玉の移動の全合法手を調べる
     * 
     * @param antiCheckMoveList
     * @param piecePosition 盤面の駒の情報
     * @param sorE          sorE
     * @param kingPos
     * @param effect        対戦相手の駒の利き
     */
    private static void addAllKingMoves(List<PieceMove> antiCheckMoveList, PiecePosition piecePosition, int sorE,
            int kingPos, int effect) {
        // Only directions 0 to 7 are king steps; the knight directions 8 to 11 are not looked at.
        for (int direction = 0; direction < 8; direction++) {
            int to = kingPos + ShogiPiece.Direct[direction];
            // 番兵でなく、相手の利きがない移動先の時のみ移動が許される
            if (piecePosition._board[to] != ShogiPiece.WALL && canMoveConsiderEffect(piecePosition, sorE | 8, to)
                    // 移動先が駒がない、または相手駒がある場合行ける
                    && (piecePosition._board[to] == 0
                            || (piecePosition._board[to] & ShogiUtils.getAntiTurn(sorE)) != 0)
                    // その方向に遠隔駒の利きが無い場合のみ移動可
                    && ((effect & (1 << (16 + direction))) == 0)) {
                // A step is kept when the target is on the board, empty or holds an opponent
                // piece, and passes canMoveConsiderEffect for piece code sorE | 8. The last test
                // drops a step in a direction in which the king is attacked by a slider, i.e.
                // straight on along the checking line. When effect is 0, as passed from
                // addAllOnBoardMoves, that test drops nothing.
                antiCheckMoveList.add(new PieceMove(kingPos, to, sorE | 8, piecePosition._board[to], false));
            }
        }
    }

    /**
     * 単一の利きの方向のIDを取得する
     * 
     * @param effect 一方向のみの利き
     * @return 見つからない場合は-1
     */
    private static int getDirectionId(int effect) {
        // Scans the twelve directions and accepts bit i or bit 16 + i, so 1 << 3 and 1 << 19 both
        // give 3; a value with no single such bit gives -1.
        int directionId = -1;
        for (int direction = 0; direction < 12; direction++) {
            if (effect == (1 << direction) || effect == (1 << (16 + direction))) {
                directionId = direction;
                break;
            }
        }
        return directionId;
    }

    /**
     * sorEの駒がto地点に移動する手を追加する
     * 
     * @param antiCheckMoveList
     * @param piecePosition
     * @param sorE
     * @param to
     */
    private static void addAllMovesTowardToPos(List<PieceMove> antiCheckMoveList, PiecePosition piecePosition, int sorE,
            int to) {
        for (int direction = 0; direction < 12; direction++) {
            // offBoardでない
            if (to - ShogiPiece.Direct[direction] >= 0) {
                int piece;
                // An empty neighbour in one of the eight line directions means only a slider
                // further out can arrive: search walks from to against the direction to the first
                // occupied square. That piece must be sorE's, able to jump that way, and not
                // pinned off the line. A knight direction never takes this branch, so an empty
                // knight square falls to the else branch and fails, because 0 & sorE is 0.
                if ((piece = piecePosition._board[to - ShogiPiece.Direct[direction]]) == 0
                        && direction < 8) {
                    // その方向の隣が空マスの場合
                    // その方向に飛び越えて行ける駒でtoに行く手を追加
                    int from = piecePosition.search(to, -ShogiPiece.Direct[direction]);
                    piece = piecePosition._board[from];
                    if ((piece & sorE) != 0 && ShogiPiece.CanJump[direction][piece] == 1
                            // pieceの置かれている方向にピンされていない
                            && canMoveConsiderPin(piecePosition, from, ShogiPiece.Direct[direction])) {
                        // 遠隔駒の移動元からtoに行く手を追加
                        addPieceMoveConsiderPromote(antiCheckMoveList, piecePosition, piece, from, to);
                    }
                } else {
                    // Adjacent case. (piece & ~sorE) != 8 excludes the king, whose moves come only
                    // from addAllKingMoves, which also tests the target square's attack. CanJump
                    // is accepted beside CanMove, so an adjacent slider also counts.
                    int from = to - ShogiPiece.Direct[direction];
                    // 玉ではない自駒
                    if ((piece & ~sorE) != 8 && (piece & sorE) != 0 &&
                    // かつ、その方向に動けるか、その方向に飛べる駒
                            (ShogiPiece.CanMove[direction][piece] == 1 || ShogiPiece.CanJump[direction][piece] == 1)
                            // pieceの置かれている方向にピンされていない
                            && canMoveConsiderPin(piecePosition, from, ShogiPiece.Direct[direction])) {
                        // 近接駒の移動元からtoに行く手を追加
                        addPieceMoveConsiderPromote(antiCheckMoveList, piecePosition, piece, from, to);
                    }
                }
            }
        }
    }

    /**
     * 遠隔駒と玉の間に合駒をする手を追加する
     * 
     * @param antiCheckMoveList
     * @param piecePosition
     * @param sorE
     * @param kingPos
     * @param directionId
     */
    private static void addAllInterposedPieceMove(List<PieceMove> antiCheckMoveList, PiecePosition piecePosition,
            int sorE, int kingPos, int directionId) {
        // Starts next to the king toward the checker and steps outward while squares are empty,
        // stopping on the first occupied one, the checker. Every square strictly between them gets
        // drops and moves, e.g. a checker three steps away gives two squares. An adjacent sliding
        // checker gives none.
        for (int interposePos = kingPos - ShogiPiece.Direct[directionId]; piecePosition._board[interposePos] == 0; interposePos -= ShogiPiece.Direct[directionId]) {
            // 駒を打ち込める
            addAllPutMovesTowardToPos(antiCheckMoveList, piecePosition, sorE, interposePos);
            // 動かし込める駒を動かし込む
            addAllMovesTowardToPos(antiCheckMoveList, piecePosition, sorE, interposePos);
        }
    }

    /**
     * interposePos地点に打ち込める全ての合法手を調べる
     * 
     * @param antiCheckMoveList
     * @param piecePosition
     * @param sorE
     * @param interposePos      打ち込む駒のtoのポジション
     */
    private static void addAllPutMovesTowardToPos(List<PieceMove> antiCheckMoveList, PiecePosition piecePosition,
            int sorE, int interposePos) {
        // The rank is the index modulo 16 and the file base is the index rounded down to a
        // multiple of 16, e.g. 53 gives rank 5 and base 48, so base + 1 to base + 9 is that file's
        // nine squares.
        int interposePosDan = interposePos % 16;
        int interposePosSuji = (interposePos / 16) * 16;

        // Hand counts are indexed by piece code sorE | kind. The square needs no emptiness test
        // because the calling loop only reaches empty squares.
        if (piecePosition._handPieces[sorE | 1] > 0) {
            // 手駒に歩があるとき

            boolean isNifu = false;
            // 二歩の確認
            for (int dan = 1; dan <= 9; dan++) {
                // Only an exact match with the unpromoted own pawn code counts as a second pawn; a
                // promoted pawn has a different code (STO differs from SFU in the switch below),
                // so it does not block the drop.
                if (piecePosition._board[interposePosSuji + dan] == (sorE | 1)) {
                    isNifu = true;
                    break;
                }
            }

            // A pawn may not be dropped on its side's last rank, rank 1 for sente and rank 9 for
            // gote, nor where it would be drop-mate.
            if (!isNifu) {
                // 先手で段が2~9、後手で段が1~8
                if (sorE == 16 ? (2 <= interposePosDan && interposePosDan <= 9)
                        : (1 <= interposePosDan && interposePosDan <= 8)) {
                    // 打ち歩詰めの確認
                    if (!isMateWithPawnDrop(piecePosition, sorE, interposePos)) {
                        // A from-square of 0 and a captured code of 0 mark a drop; it is never a
                        // promotion.
                        antiCheckMoveList.add(new PieceMove(0, interposePos, sorE | 1,
                                0
                                // 移動元0は打つ手を表す
                                , false));
                    }
                }
            }
        }
        if (piecePosition._handPieces[sorE | 2] > 0) {
            // 手駒に香があるとき
            if (sorE == 16 ? (2 <= interposePosDan && interposePosDan <= 9)
                    : (1 <= interposePosDan && interposePosDan <= 8)) {
                // A lance has the same rank limits as a pawn, but no file or drop-mate
                // restriction.
                antiCheckMoveList.add(new PieceMove(0, interposePos, sorE | 2,
                        0, false));
            }
        }
        if (piecePosition._handPieces[sorE | 3] > 0) {
            // 手駒に桂があるとき
            if (sorE == 16 ? (3 <= interposePosDan && interposePosDan <= 9)
                    : (1 <= interposePosDan && interposePosDan <= 7)) {
                // A knight needs two ranks ahead of it: ranks 3 to 9 for sente, 1 to 7 for gote.
                antiCheckMoveList.add(new PieceMove(0, interposePos, sorE | 3,
                        0, false));
            }
        }
        // Kinds 4 to 7 have no rank limit and are offered on the square whenever at least one is
        // in hand.
        for (int koma = 4; koma <= 7; koma++) {
            if (piecePosition._handPieces[sorE | koma] > 0) {
                // 持ち駒にkomaがあるとき
                antiCheckMoveList.add(new PieceMove(0, interposePos, sorE | koma, 0, false));
            }
        }
    }

    /**
     * 盤上の駒を動かす全ての手を調べる
     * 
     * @param piecePosition 盤面の駒の情報
     * @param SorE          sorE
     * @return 盤上の駒を動かす手のリスト(ピンと成りは考慮済み)
     */
    private static List<PieceMove> getAllOnBoardMoves(PiecePosition piecePosition, int SorE) {
        List<PieceMove> onBoardMoveList = new ArrayList<>();

        // 盤上の駒で自分の駒
        for (int suji = 16; suji <= 144; suji += 16) {
            for (int dan = 1; dan <= 9; dan++) {
                int piece = piecePosition._board[dan + suji];
                // Empty squares are skipped as well as opponent pieces, since code 0 has no side
                // bit.
                if ((piece & SorE) == 0) {
                    continue;
                }
                addAllOnBoardMoves(onBoardMoveList, piecePosition, SorE, dan + suji, piece);
            }
        }

        return onBoardMoveList;
    }

    /**
     * 各駒の全可能手を調べる
     * 
     * @param onBoardMoveList
     * @param piecePosition
     * @param sorE
     * @param from
     * @param piece
     */
    private static void addAllOnBoardMoves(List<PieceMove> onBoardMoveList, PiecePosition piecePosition, int sorE,
            int from, int piece) {
        // Board offsets: ±1 changes the rank and ±16 the file. Sente advances toward rank 1, so -1
        // is forward for sente and +1 for gote. Bishop, rook, horse, dragon and king share one
        // case for both sides because their moves are symmetric.
        switch (piece) {
        // 先手歩
        case ShogiPiece.SFU:
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -1, piece);
            break;
        // 先手香
        case ShogiPiece.SKY:
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, -1, piece);
            break;
        // 先手桂
        case ShogiPiece.SKE:
            // 14 = 16 - 2 and -18 = -16 - 2: two ranks forward and one file to either side.
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 14, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -18, piece);
            break;
        // 先手銀
        case ShogiPiece.SGI:
            // Forward, the two forward diagonals (-17, 15) and the two backward diagonals (17,
            // -15).
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -1, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 15, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -15, piece);
            break;
        // 先手金、と金、成香、成桂、成銀
        case ShogiPiece.SKI:
        case ShogiPiece.STO:
        case ShogiPiece.SNY:
        case ShogiPiece.SNK:
        case ShogiPiece.SNG:
            // Forward, both forward diagonals, straight back and both sideways steps; the five
            // piece codes share this pattern.
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -1, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 15, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 1, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -16, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 16, piece);
            break;
        // 先手馬、後手馬
        case ShogiPiece.SUM:
        case ShogiPiece.EUM:
            // 縦横の一マス移動
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 1, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 16, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -16, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -1, piece);
            // 馬のためのフォールスルー
        // 先手角、後手角
        case ShogiPiece.SKA:
        case ShogiPiece.EKA:
            // 斜めの移動
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, 17, piece);
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, -17, piece);
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, 15, piece);
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, -15, piece);
            break;
        // 先手龍、後手龍
        case ShogiPiece.SRY:
        case ShogiPiece.ERY:
            // 斜めの一マス移動
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -15, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 15, piece);
            // 龍のためのフォールスルー
        // 先手飛、後手飛
        case ShogiPiece.SHI:
        case ShogiPiece.EHI:
            // 縦横の移動
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, 1, piece);
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, 16, piece);
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, -16, piece);
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, -1, piece);
            break;
        // 先手玉または後手玉
        case ShogiPiece.SOU:
        case ShogiPiece.EOU:
            // Effect 0 means no direction is ruled out by a slider bit; only canMoveConsiderEffect
            // and occupancy filter king steps here.
            addAllKingMoves(onBoardMoveList, piecePosition, sorE, from, 0);
            break;
        // 後手歩
        case ShogiPiece.EFU:
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 1, piece);
            break;
        // 後手香
        case ShogiPiece.EKY:
            addOnBoardStraightMove(onBoardMoveList, piecePosition, sorE, from, 1, piece);
            break;
        // 後手桂
        case ShogiPiece.EKE:
            // Gote's knight mirrors sente's: -14 = -16 + 2 and 18 = 16 + 2, two ranks toward rank
            // 9.
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -14, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 18, piece);
            break;
        // 後手銀
        case ShogiPiece.EGI:
            // Gote's silver mirrors sente's: forward +1, forward diagonals 17 and -15, backward
            // diagonals -17 and 15.
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 1, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -15, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 15, piece);
            break;
        // 後手金、と金、成香、成桂、成銀
        case ShogiPiece.EKI:
        case ShogiPiece.ETO:
        case ShogiPiece.ENY:
        case ShogiPiece.ENK:
        case ShogiPiece.ENG:
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 1, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 17, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -15, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -1, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, 16, piece);
            addOnBoardMove(onBoardMoveList, piecePosition, sorE, from, -16, piece);
            break;

        // Codes not listed add no moves.
        default:
            break;
        }
    }

    /**
     * ピンを考慮して一マス先への移動をonBoardMoveListの後方に追加する
     * 
     * @param onBoardMoveList
     * @param piecePosition
     * @param sorE
     * @param from
     * @param direction
     * @param piece
     */
    private static void addOnBoardMove(List<PieceMove> onBoardMoveList, PiecePosition piecePosition, int sorE, int from,
            int direction, int piece) {
        // fromの駒がその方向以外にPinされていたら移動できない
        if (!canMoveConsiderPin(piecePosition, from, direction)) {
            // A piece pinned along another line may not step this way.
            return;
        }

        int to = from + direction;
        // 番兵ではない and (移動先が空きマスor移動先に相手駒がある)
        if (piecePosition._board[to] != ShogiPiece.WALL
                && (piecePosition._board[to] == 0
                        || (piecePosition._board[to] & ShogiUtils.getAntiTurn(sorE)) != 0)) {
            // The target must be on the board and either empty or hold an opponent piece; own
            // pieces block.
            addPieceMoveConsiderPromote(onBoardMoveList, piecePosition, piece, from, to);
        }
    }

    /**
     * ピンを考慮して直線上の移動をonBoardMoveListの後方に追加する(遠隔駒向け)
     * 
     * @param onBoardMoveList
     * @param piecePosition
     * @param sorE
     * @param from
     * @param direction
     * @param piece
     */
    private static void addOnBoardStraightMove(List<PieceMove> onBoardMoveList, PiecePosition piecePosition, int sorE,
            int from, int direction, int piece) {
        // fromの駒がその方向以外にPinされていたら移動できない
        if (!canMoveConsiderPin(piecePosition, from, direction)) {
            // A piece pinned along another line gets no slide in this direction, so the whole ray
            // is skipped at once.
            return;
        }

        boolean isCapture = false;
        int to = from + direction;
        // 番兵でない and (移動先が空きマスor移動先に相手駒がある) and 相手駒を取っていない
        while (piecePosition._board[to] != ShogiPiece.WALL && !isCapture
                && (piecePosition._board[to] == 0
                        || (piecePosition._board[to] & ShogiUtils.getAntiTurn(sorE)) != 0)) {
            // An opponent piece is added as a capture and then ends the slide through isCapture;
            // an own piece or the wall ends it without being added.
            if ((piecePosition._board[to] & ShogiUtils.getAntiTurn(sorE)) != 0) {
                isCapture = true;
            }
            addPieceMoveConsiderPromote(onBoardMoveList, piecePosition, piece, from, to);
            to += direction;
        }
    }

    /**
     * 移動元が成れる場合成り不成りの2パターンを、そうでない場合は通常の1パターンを追加する
     * 
     * @param onBoardMoveList
     * @param piecePosition
     * @param piece
     * @param from
     * @param to
     */
    private static void addPieceMoveConsiderPromote(List<PieceMove> onBoardMoveList, PiecePosition piecePosition,
            int piece, int from, int to) {
        // canPromote decides from piece, from and to whether promotion is possible at all; the
        // forced test is only asked once it is.
        if (!ShogiUtils.canPromote(piece, from, to)) {
            // 成れない駒
            onBoardMoveList.add(new PieceMove(from, to, piece, piecePosition._board[to], false));
        } else if (isPromoteAlways(piece, to)) {
            // 成り強制
            onBoardMoveList.add(new PieceMove(from, to, piece, piecePosition._board[to], true));
        } else {
            // When promotion is optional, both moves are listed, the promoting one first.
            onBoardMoveList.add(new PieceMove(from, to, piece, piecePosition._board[to], true));
            onBoardMoveList.add(new PieceMove(from, to, piece, piecePosition._board[to], false));
        }
    }

    /**
     * ある移動先に動く際に移動しうる場合trueを、そうでない場合falseを返す 現在では王の効きのみ見ている
     * 
     * @param piecePosition
     * @param piece
     * @param to
     * @return
     */
    private static boolean canMoveConsiderEffect(PiecePosition piecePosition, int piece, int to) {
        // Only the two king codes are tested: a king may go only where the opponent's effect array
        // is 0. Any other code passes.
        if (piece == ShogiPiece.SOU) {
            if (piecePosition._effectOfEnemyPieces[to] == 0) {
                return true;
            }
            return false;
        } else if (piece == ShogiPiece.EOU) {
            if (piecePosition._effectOfSelfPieces[to] == 0) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * 移動する際に常に成らねばいけない場合trueを、そうでない場合はfalseを返す。
     * 
     * @param piece
     * @param to
     * @return
     */
    private static boolean isPromoteAlways(int piece, int to) {
        if (piece == ShogiPiece.SFU || piece == ShogiPiece.EFU || piece == ShogiPiece.SKY
                || piece == ShogiPiece.EKY) {
            // Bit 0x10 marks sente and to % 16 is the rank, e.g. to = 65 gives rank 1, where a
            // sente pawn or lance must promote; gote is forced on rank 9.
            return (piece & 0x10) != 0 ? (to % 16) == 1 : (to % 16) == 9;
        } else if (piece == ShogiPiece.SKE || piece == ShogiPiece.EKE) {
            // A knight must promote on its last two ranks: rank 1 or 2 for sente, 8 or 9 for gote.
            return (piece & 0x10) != 0 ? (to % 16) <= 2 : (to % 16) >= 8;
        }

        return false;
    }

    /**
     * Pinされており移動不可能な場合falseを、そうでない場合はtrueを返す すなわち、Pinされていない、もしくはPinされているもののPinの示す向きと等しい方向の移動の場合trueを返す
     * 
     * @param piecePosition
     * @param position      移動元の駒のポジション
     * @param direction     移動方向
     * @return
     */
    private static boolean canMoveConsiderPin(PiecePosition piecePosition, int position, int direction) {
        // _pin holds a board offset for a pinned piece and 0 for a free one. A move along that
        // line in either sense is allowed, e.g. pin 16 permits 16 and -16 but not -1.
        int pinInfo = piecePosition._pin[position];
        if (pinInfo == 0) {
            return true;
        }
        // pinInfoは方向であるから、正方向と負方向の両方を許す
        if (pinInfo == direction || pinInfo == -direction) {
            return true;
        }

        return false;
    }

    /**
     * 持ち駒を打つ全ての合法手を探索する
     * 
     * @param piecePosition
     * @param SorE
     * @return
     */
    private static List<PieceMove> getAllPutMoves(PiecePosition piecePosition, int SorE) {
        List<PieceMove> putMoveList = new ArrayList<>();

        // Drops are listed by kind: pawns, lances, knights, then kinds 4 to 7, each file by file
        // from base 16 to 144 and rank by rank.
        if (piecePosition._handPieces[(SorE | 1)] > 0) {
            // 手駒に歩があるとき
            for (int suji = 16; suji <= 144; suji += 16) {

                boolean isNifu = false;
                // 二歩の確認
                for (int dan = 1; dan <= 9; dan++) {
                    // A file that already holds an own unpromoted pawn is skipped entirely;
                    // promoted pawns have other codes and do not count.
                    if (piecePosition._board[suji + dan] == (SorE | 1)) {
                        isNifu = true;
                        break;
                    }
                }
                if (isNifu) {
                    continue;
                }

                // Pawns may not go on their last rank: sente uses ranks 2 to 9, gote 1 to 8.
                int startDan, endDan;
                // 進めない段を除く
                if (SorE == 16) {
                    startDan = 2;
                    endDan = 9;
                } else {
                    startDan = 1;
                    endDan = 8;
                }
                for (int dan = startDan; dan <= endDan; dan++) {
                    if (piecePosition._board[dan + suji] == 0) {
                        // 打ち歩詰めの確認
                        if (!isMateWithPawnDrop(piecePosition, SorE, dan + suji)) {
                            putMoveList.add(new PieceMove(0, dan + suji, SorE | 1, 0
                            // 移動元0は打つ手を表す
                                    , false));
                        }
                    }
                }
            }
        }
        if (piecePosition._handPieces[(SorE | 2)] > 0) {
            // 手駒に香車があるとき
            for (int suji = 16; suji <= 144; suji += 16) {
                int startDan, endDan;
                // 進めない段を除く
                if (SorE == 16) {
                    startDan = 2;
                    endDan = 9;
                } else {
                    startDan = 1;
                    endDan = 8;
                }
                for (int dan = startDan; dan <= endDan; dan++) {
                    if (piecePosition._board[dan + suji] == 0) {
                        putMoveList.add(new PieceMove(0, dan + suji, SorE | 2, 0
                        // 移動元0は打つ手を表す
                                , false));
                    }
                }
            }
        }
        if (piecePosition._handPieces[(SorE | 3)] > 0) {
            // 手駒に桂馬があるとき
            for (int suji = 16; suji <= 144; suji += 16) {
                int startDan, endDan;
                // 進めない二段を除く
                if (SorE == 16) {
                    // A knight needs two ranks in front of it, so sente drops on 3 to 9 and gote
                    // on 1 to 7.
                    startDan = 3;
                    endDan = 9;
                } else {
                    startDan = 1;
                    endDan = 7;
                }
                for (int dan = startDan; dan <= endDan; dan++) {
                    if (piecePosition._board[dan + suji] == 0) {
                        putMoveList.add(new PieceMove(0, dan + suji, SorE | 3, 0
                        // 移動元0は打つ手を表す
                                , false));
                    }
                }
            }
        }
        // Kinds 4 to 7 go on every empty square of all nine files.
        for (int koma = 4; koma <= 7; koma++) {
            if (piecePosition._handPieces[(SorE | koma)] > 0) {
                // 持ち駒にkomaがあるとき
                for (int suji = 16; suji <= 144; suji += 16) {
                    for (int dan = 1; dan <= 9; dan++) {
                        if (piecePosition._board[dan + suji] == 0) {
                            putMoveList.add(new PieceMove(0, dan + suji, SorE | koma, 0
                            // 移動元0は打つ手を表す
                                    , false));
                        }
                    }
                }
            }
        }

        return putMoveList;
    }

    /**
     * 打ち歩詰めの検査をする。打ち歩詰めになる場合true、そうでない場合falseを返す。
     * 
     * @param piecePosition
     * @param sorE
     * @param to            打ち歩をする地点
     * @return
     */
    private static boolean isMateWithPawnDrop(PiecePosition piecePosition, int sorE, int to) {
        // A pawn gives check only from the square in front of the king: enemyKingPos + 1 for a
        // sente pawn, selfKingPos - 1 for a gote pawn. Any other square returns false without
        // touching the board.
        if (sorE == 16 && piecePosition._enemyKingPos + 1 != to) {
            // 先手の時、後手玉の正面ではない
            return false;
        }
        if (sorE == 32 && piecePosition._selfKingPos - 1 != to) {
            // 後手の時、先手玉の正面ではない
            return false;
        }

        // toに一時的に歩を打ち込む
        piecePosition._board[to] = sorE | 1;

        // The pawn now sits on to, and every return below writes 0 back first. The stored effect
        // arrays are not updated by that write, so the checks after the first use
        // getEffectOfPieces, which reads the board with the pawn on it.
        if (sorE == 16) {
            // 歩に先手の利きがあり、後手の駒では玉でしか取れない場合
            if (piecePosition._effectOfSelfPieces[to] != 0) {
                int effect = getEffectOfPieces(piecePosition, 32, to);
                // Gote's effect on the pawn square must be exactly 2, a single adjacent bit; any
                // other mask, including one with more defenders, returns false.
                if (effect != 2) {
                    piecePosition._board[to] = 0;
                    return false;
                }
                // 玉の逃げ場があるか確認
                for (int direction = 0; direction < 8; direction++) {
                    // A neighbour of the gote king is an escape if it holds no gote piece (bit
                    // 0x20 clear) and sente's recomputed effect on it is 0; the first escape found
                    // ends the test.
                    int piece = piecePosition._board[piecePosition._enemyKingPos + ShogiPiece.Direct[direction]];
                    // 後手の駒がなく、先手の利きもないマスがあれば逃げられる
                    if ((piece & 0x20) == 0
                            && getEffectOfPieces(piecePosition, sorE, piecePosition._enemyKingPos + ShogiPiece.Direct[direction]) == 0) {
                        piecePosition._board[to] = 0;
                        return false;
                    }
                }
                // No escape and the pawn cannot be taken by any other piece, so the drop is
                // drop-mate.
                piecePosition._board[to] = 0;
                return true;
            } else {
                // Without sente support the king can simply take the pawn, so the drop is never
                // mate.
                piecePosition._board[to] = 0;
                return false;
            }
        } else {
            // 歩に後手の利きがあり、先手の駒では玉でしか取れない場合
            if (piecePosition._effectOfEnemyPieces[to] != 0) {
                int effect = getEffectOfPieces(piecePosition, 16, to);
                // Mirror of the sente case: sente's effect on the pawn must be exactly 64, a
                // single adjacent bit.
                if (effect != 64) {
                    piecePosition._board[to] = 0;
                    return false;
                }
                // 玉の逃げ場があるか確認
                for (int direction = 0; direction < 8; direction++) {
                    // Escape test for the sente king: no sente piece (bit 0x10 clear) and no gote
                    // effect, recomputed with the pawn on the board.
                    int piece = piecePosition._board[piecePosition._selfKingPos + ShogiPiece.Direct[direction]];
                    // 先手の駒がなく、後手の利きもないマスがあれば逃げられる
                    if ((piece & 0x10) == 0
                            && getEffectOfPieces(piecePosition, sorE, piecePosition._selfKingPos + ShogiPiece.Direct[direction]) == 0) {
                        piecePosition._board[to] = 0;
                        return false;
                    }
                }
                piecePosition._board[to] = 0;
                return true;
            } else {
                piecePosition._board[to] = 0;
                return false;
            }
        }

    }

    /**
     * 与えられたポジションについて、sorEの駒が利きを有する方向をビットで返す
     * 
     * @param piecePosition
     * @param sorE
     * @param to            利きの基準となるポジション
     * @return 近接の利きは下位16ビット、遠隔の利きは上位16ビットに方向ごとのビットを立てたint
     */
    private static int getEffectOfPieces(PiecePosition piecePosition, int sorE, int to) {
        int effect = 0;
        int effectElement = 1;
        // Bit i records an adjacent effect from direction i and bit 16 + i a sliding one. Both
        // masks shift on every pass, skipped directions included, so a bit's position always
        // equals its direction index.
        int jumpEffectElement = 1 << 16;

        for (int direction = 0; direction < 12; direction++) {
            // A negative source index counts as off board and adds no bit.
            if (to - ShogiPiece.Direct[direction] < 0) {
                // offBoardの方向は利きなし
            } else if (ShogiPiece.CanMove[direction][piecePosition._board[to - ShogiPiece.Direct[direction]]] == 1
                    // 動ける方向にsorEの駒がある、さらにピンされていない
                    && canMoveConsiderPin(piecePosition, to - ShogiPiece.Direct[direction], ShogiPiece.Direct[direction])
                    && (piecePosition._board[to - ShogiPiece.Direct[direction]] & sorE) != 0) {
                // The adjacent piece must be able to step in this direction, not be pinned off the
                // line, and belong to sorE.
                effect |= effectElement;
            } else if (ShogiPiece.CanJump[direction][piecePosition._board[piecePosition.search(to, -ShogiPiece.Direct[direction])]] == 1) {
                // 飛べる方向にsorEの駒がある、さらにピンされていない
                if (canMoveConsiderPin(piecePosition, piecePosition.search(to, -ShogiPiece.Direct[direction]),
                        ShogiPiece.Direct[direction])
                        && (piecePosition._board[piecePosition.search(to, -ShogiPiece.Direct[direction])] & sorE) != 0) {
                    // Reached only when the adjacent test fails, so one direction yields at most
                    // one of its two bits. The first occupied square along the line must hold a
                    // piece that can jump this way, is not pinned off the line, and belongs to
                    // sorE.
                    effect |= jumpEffectElement;
                }
            }

            effectElement <<= 1;
            jumpEffectElement <<= 1;
        }

        return effect;
    }

    /**
     * 盤上の各マスについて駒の交換を考慮した評価値を求め、その最大値を返す
     * 
     * @param piecePosition
     * @param sorE
     * @return 交換による評価値の変化の最大値
     */
    public static int getBestValueConsiderExchange(PiecePosition piecePosition, int sorE) {
        // Starts at -Integer.MAX_VALUE, which is returned only if every square holds a sorE piece.
        int bestValue = -Integer.MAX_VALUE;
        for (int suji = 16; suji <= 144; suji += 16) {
            for (int dan = 1; dan <= 9; dan++) {

                // Only squares that are empty or hold an opponent piece are scored; the highest
                // exchange value over them is kept.
                if ((piecePosition._board[dan + suji] & sorE) == 0) {
                    // 自分の駒がないマスであること

                    int value = getValueConsiderExchange(piecePosition, sorE, suji + dan);
                    if (value > bestValue) {
                        bestValue = value;
                    }
                }
            }
        }
        return bestValue;
    }

    /**
     * 特定のマスでの駒の交換を評価する。
     * 
     * @param piecePosition
     * @param sorE          基準となる先手か後手か
     * @param to            交換の駒が取られる地点
     * @return 交換による評価値の変化
     */
    private static int getValueConsiderExchange(PiecePosition piecePosition, int sorE, int to) {
        int value = 0;

        // toに移動する自駒と敵駒の手
        PieceMove[][] eachPieceMovesTowardToPos = getEachPieceMovesTowardToPos(piecePosition, to);

        // Both lists are sorted cheapest first so that each side spends its least valuable
        // attacker before a dearer one.
        PieceMove[] selfMoves = eachPieceMovesTowardToPos[0];
        PieceMove[] enemyMoves = eachPieceMovesTowardToPos[1];
        // ソートして、価値の低い順にする
        Arrays.sort(selfMoves, new PieceValueComparator());
        Arrays.sort(enemyMoves, new PieceValueComparator());

        // The || sorE terms make the enemy flag always true for sorE 16 and the self flag always
        // true for sorE 32, so which branch runs depends mostly on which attacker list is
        // non-empty.
        boolean isThreatenedSelfPiece = ShogiUtils.isSelfPiece(piecePosition._board[to]) || sorE == 32;
        boolean isThreatenedEnemyPiece = ShogiUtils.isEnemyPiece(piecePosition._board[to]) || sorE == 16;

        // The first branch returns how far the best self-first exchange raises _value; the second
        // returns how far the best enemy-first exchange lowers it. Both searches may stop at the
        // current _value, so the result is never negative.
        if (isThreatenedEnemyPiece && selfMoves.length > 0) {
            // 自駒がtoに移動できる場合
            value = getMaxValueConsiderExchange(piecePosition, sorE, selfMoves, 0, enemyMoves, 0) - piecePosition._value;
        } else if (isThreatenedSelfPiece && enemyMoves.length > 0) {
            // 相手駒がtoに移動できる場合
            value = piecePosition._value - getMinValueConsiderExchange(piecePosition, sorE, selfMoves, 0, enemyMoves, 0);
        } else {
            // 交換の必要がない場合
            value = 0;
        }

        return value;
    }

    /**
     * 交換評価を行うために、移動先のpositionに移動する可能性のある自分、相手の各駒の移動を調べる
     * 
     * @param piecePosition
     * @param to            取る手について移動先
     * @return 第一要素が自駒の手, 第二要素が敵駒の手
     */
    private static PieceMove[][] getEachPieceMovesTowardToPos(PiecePosition piecePosition, int to) {
        List<PieceMove> selfMoveList = new ArrayList<>();
        List<PieceMove> enemyMoveList = new ArrayList<>();

        // 八方向の利き
        for (int directionId = 0; directionId < 8; directionId++) {
            // Direction d's neighbour is to - Direct[d], the square a piece would arrive from.
            int from = to - ShogiPiece.Direct[directionId];

            int piece = piecePosition._board[from];
            if (piece == ShogiPiece.WALL) {
                continue;
            }

            // The promote flag is set whenever canPromote allows it, so the exchange assumes every
            // possible promotion is taken.
            if (ShogiPiece.CanMove[directionId][piece] == 1 && ShogiUtils.isSelfPiece(piece)) {
                selfMoveList.add(
                        new PieceMove(from, to, piece, piecePosition._board[to], ShogiUtils.canPromote(piece, from, to)));
            } else if (ShogiPiece.CanMove[directionId][piece] == 1 && ShogiUtils.isEnemyPiece(piece)) {
                enemyMoveList.add(
                        new PieceMove(from, to, piece, piecePosition._board[to], ShogiUtils.canPromote(piece, from, to)));
            }

            // 隣が玉の場合、遠隔駒は調べない
            if (piece == ShogiPiece.SOU || piece == ShogiPiece.EOU) {
                // Nothing behind an adjacent king is scanned.
                continue;
            }

            // 遠隔駒
            from = to;
            // The scan keeps going past each slider it finds, so sliders lined up behind one
            // another on the line are all listed. Their paths are blocked at first, and
            // isCorrectMove tests them again at each step of the exchange search.
            while (piecePosition._board[from = piecePosition.search(from, -ShogiPiece.Direct[directionId])] != ShogiPiece.WALL) {
                piece = piecePosition._board[from];

                if (ShogiPiece.CanJump[directionId][piece] == 0) {
                    // A non-jumping piece directly next to to is looked past, since it may capture
                    // first and clear the line; any non-jumping piece farther out ends the scan.
                    if (from == to - ShogiPiece.Direct[directionId]) {
                        // 直近隣の駒はその先を見る
                        continue;
                    } else {
                        // 飛べない駒がある時点で利きはないので break
                        break;
                    }
                }
                if (ShogiUtils.isSelfPiece(piece)) {
                    selfMoveList.add(new PieceMove(from, to, piece, piecePosition._board[to],
                            ShogiUtils.canPromote(piece, from, to)));
                } else if (ShogiUtils.isEnemyPiece(piece)) {
                    enemyMoveList.add(new PieceMove(from, to, piece, piecePosition._board[to],
                            ShogiUtils.canPromote(piece, from, to)));
                }
            }
        }

        // 桂馬の方向の利き
        for (int directionId = 8; directionId < 12; directionId++) {
            int from = to - ShogiPiece.Direct[directionId];
            // 盤外や番兵の場合は利きなし
            if (!(from >= 0 && piecePosition._board[from] != ShogiPiece.WALL)) {
                continue;
            }

            int piece = piecePosition._board[from];
            if (ShogiPiece.CanMove[directionId][piece] == 1 && ShogiUtils.isSelfPiece(piece)) {
                selfMoveList.add(
                        new PieceMove(from, to, piece, piecePosition._board[to], ShogiUtils.canPromote(piece, from, to)));
            } else if (ShogiPiece.CanMove[directionId][piece] == 1 && ShogiUtils.isEnemyPiece(piece)) {
                enemyMoveList.add(
                        new PieceMove(from, to, piece, piecePosition._board[to], ShogiUtils.canPromote(piece, from, to)));
            }
        }

        // Index 0 holds the moves of pieces isSelfPiece accepts, index 1 those isEnemyPiece
        // accepts.
        return new PieceMove[][] { selfMoveList.toArray(new PieceMove[0]), enemyMoveList.toArray(new PieceMove[0]) };
    }

    /**
     * 自駒で取り返した場合の評価値の最大値を求める
     * 
     * @param piecePosition     現在の局面
     * @param sorE              手番
     * @param selfMoves         toに移動する自駒の手
     * @param nowSelfMoveIndex  次に用いる自駒の手
     * @param enemyMoves        toに移動する相手駒の手
     * @param nowEnemyMoveIndex 次に用いる相手駒の手
     * @return 評価値
     */
    private static int getMaxValueConsiderExchange(PiecePosition piecePosition, int sorE, PieceMove[] selfMoves,
            int nowSelfMoveIndex, PieceMove[] enemyMoves, int nowEnemyMoveIndex) {
        // Standing pat is always an option, so the current _value is the lower bound of the
        // result.
        int value = piecePosition._value;

        if (nowSelfMoveIndex >= selfMoves.length) {
            return value;
        }

        {
            // Finds the first self move whose path is open now and shifts the skipped ones up by
            // one, keeping their order. For example, [A, B, C] with A blocked and B open becomes
            // [B, A, C], so A stays available later, once B has left its line.
            int currentSelfMoveIndex = nowSelfMoveIndex;
            // 間に駒があって移動できない手を飛ばす
            while (currentSelfMoveIndex < selfMoves.length
                    && !isCorrectMove(piecePosition, selfMoves[currentSelfMoveIndex])) {
                currentSelfMoveIndex++;
            }
            // 移動できる手が指定のindexではない場合、その手を指定のindexに移す
            if (currentSelfMoveIndex != nowSelfMoveIndex && currentSelfMoveIndex < selfMoves.length) {
                PieceMove nowPieceMove = selfMoves[currentSelfMoveIndex];
                for (int selfMoveIndex = currentSelfMoveIndex; selfMoveIndex > nowSelfMoveIndex; selfMoveIndex--) {
                    selfMoves[selfMoveIndex] = selfMoves[selfMoveIndex - 1];
                }
                selfMoves[nowSelfMoveIndex] = nowPieceMove;
            } else if (currentSelfMoveIndex == selfMoves.length) {
                // 交換に参加できる駒はないので終了
                return value;
            }
        }

        {
            // 交換
            PiecePosition nextPiecePosition = piecePosition.clone();
            // The move is applied to the object returned by clone(), not to piecePosition, so
            // piecePosition is unchanged for this level.
            nextPiecePosition.movePiecePosition(selfMoves[nowSelfMoveIndex]);
            // The turn flips and only the self index advances, so each side spends its list in
            // order, one capture per ply.
            value = Math.max(value, getMinValueConsiderExchange(nextPiecePosition, ShogiUtils.getAntiTurn(sorE), selfMoves,
                    nowSelfMoveIndex + 1, enemyMoves, nowEnemyMoveIndex));
        }

        return value;
    }

    /**
     * 相手駒で取り返された場合の評価値の最小値を求める
     * 
     * @param piecePosition     現在の局面
     * @param sorE              手番
     * @param selfMoves         toに移動する自駒の手
     * @param nowSelfMoveIndex  次に用いる自駒の手
     * @param enemyMoves        toに移動する相手駒の手
     * @param nowEnemyMoveIndex 次に用いる相手駒の手
     * @return 評価値
     */
    private static int getMinValueConsiderExchange(PiecePosition piecePosition, int sorE, PieceMove[] selfMoves,
            int nowSelfMoveIndex, PieceMove[] enemyMoves, int nowEnemyMoveIndex) {
        // Mirror of the maximising level: the enemy may decline to recapture, so the current
        // _value is the upper bound.
        int value = piecePosition._value;

        if (nowEnemyMoveIndex >= enemyMoves.length) {
            return value;
        }

        {
            // Same reordering as the maximising level, applied to the enemy list.
            int currentEnemyMoveIndex = nowEnemyMoveIndex;
            // 間に駒があって移動できない手を飛ばす
            while (currentEnemyMoveIndex < enemyMoves.length
                    && !isCorrectMove(piecePosition, enemyMoves[currentEnemyMoveIndex])) {
                currentEnemyMoveIndex++;
            }
            // 移動できる手が指定のindexではない場合、その手を指定のindexに移す
            if (currentEnemyMoveIndex != nowEnemyMoveIndex && currentEnemyMoveIndex < enemyMoves.length) {
                PieceMove nowPieceMove = enemyMoves[currentEnemyMoveIndex];
                for (int enemyMoveIndex = currentEnemyMoveIndex; enemyMoveIndex > nowEnemyMoveIndex; enemyMoveIndex--) {
                    enemyMoves[enemyMoveIndex] = enemyMoves[enemyMoveIndex - 1];
                }
                enemyMoves[nowEnemyMoveIndex] = nowPieceMove;
            } else if (currentEnemyMoveIndex == enemyMoves.length) {
                // 交換に参加できる駒はないので終了
                return value;
            }
        }

        {
            // 交換
            PiecePosition nextPiecePosition = piecePosition.clone();
            nextPiecePosition.movePiecePosition(enemyMoves[nowEnemyMoveIndex]);
            // Only the enemy index advances; the self index passes through unchanged for the next
            // maximising level.
            value = Math.min(value, getMaxValueConsiderExchange(nextPiecePosition, ShogiUtils.getAntiTurn(sorE), selfMoves,
                    nowSelfMoveIndex, enemyMoves, nowEnemyMoveIndex + 1));
        }

        return value;
    }

    /**
     * 交換評価において、その手の移動経路が駒で塞がれていない場合真を返す(桂馬は常に真)
     * 
     * @param piecePosition
     * @param pieceMove
     * @return
     */
    private static boolean isCorrectMove(PiecePosition piecePosition, PieceMove pieceMove) {
        // A knight jumps, so its path is never checked.
        if (pieceMove._piece != ShogiPiece.SKE && pieceMove._piece != ShogiPiece.EKE) {
            if (isBarrieredByPiece(piecePosition, pieceMove._from, pieceMove._to)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports whether another piece stands on the straight line strictly between from and to; from
     * equal to to also counts as blocked.
     */
    private static boolean isBarrieredByPiece(PiecePosition piecePosition, int from, int to) {
        int interval = getInterval(from, to);
        if (interval == 0) {
            // fromとtoが等しい場合
            return true;
        }
        if (interval == 1) {
            // 近隣の場合
            // 何もしない
        } else {
            // With the Chebyshev distance as divisor, a straight or diagonal line gives the unit
            // step. For example, from 37 to 82 spans three files and three ranks, so the step is
            // 45 / 3 = 15; search must then land exactly on to.
            int direction = (to - from) / interval;
            if (piecePosition.search(from, direction) != to) {
                // fromとtoの間に駒がある
                return true;
            }
        }

        return false;
    }

    private static int getInterval(int from, int to) {
        // from / 16 is the file and the low four bits are the rank; the larger of the two
        // differences is the number of steps on a straight or diagonal line.
        return Math.max(getAbs((from / 16) - (to / 16)), getAbs((from & 0b0000_1111) - (to & 0b0000_1111)));
    }

    private static int getAbs(int value) {
        return value >= 0 ? value : -value;
    }

    /**
     * sorEの盤上の駒がtoに移動する全ての手を返す
     * 
     * @param piecePosition
     * @param sorE
     * @param to
     * @param isPromote
     * @return
     */
    public static PieceMove[] getAllLegalMovesOnBoardTowardToPos(PiecePosition piecePosition, int sorE, int to,
            boolean isPromote) {
        // Same search as addAllMovesTowardToPos, but the king is included through
        // canMoveConsiderEffect, and every move gets the caller's isPromote flag instead of the
        // promotion rules.
        List<PieceMove> allMovesOnBoardTowardToPos = new ArrayList<>();

        for (int direction = 0; direction < 12; direction++) {
            // offBoardでない
            if (to - ShogiPiece.Direct[direction] >= 0) {
                int piece;
                // An empty neighbour in a line direction means a sorE slider further out, found by
                // search, may arrive if it can jump that way and is not pinned off the line.
                if ((piece = piecePosition._board[to - ShogiPiece.Direct[direction]]) == 0
                        && direction < 8) {
                    // その方向の隣が空マスの場合
                    // その方向に飛び越えて行ける駒でtoに行く手を追加
                    int from = piecePosition.search(to, -ShogiPiece.Direct[direction]);
                    piece = piecePosition._board[from];
                    if ((piece & sorE) != 0 && ShogiPiece.CanJump[direction][piece] == 1
                            // pieceの置かれている方向にピンされていない
                            && canMoveConsiderPin(piecePosition, from, ShogiPiece.Direct[direction])) {
                        // 遠隔駒の移動元からtoに行く手を追加
                        allMovesOnBoardTowardToPos.add(new PieceMove(from, to, piece, piecePosition._board[to], isPromote));
                    }
                } else {
                    // Adjacent source: any sorE piece, king included, that can step or jump this
                    // way, is not pinned off the line, and, for a king, is not moving onto an
                    // attacked square.
                    int from = to - ShogiPiece.Direct[direction];
                    // sorEの駒であり
                    if ((piece & sorE) != 0
                            // かつ、その方向に動けるか、その方向に飛べる駒
                            && (ShogiPiece.CanMove[direction][piece] == 1 || ShogiPiece.CanJump[direction][piece] == 1)
                            // pieceの置かれている方向にピンされていない
                            && canMoveConsiderPin(piecePosition, from, ShogiPiece.Direct[direction])
                            // 玉は相手の利きのない升にのみ行ける
                            && canMoveConsiderEffect(piecePosition, piece, to)) {
                        // 近接駒の移動元からtoに行く手を追加
                        allMovesOnBoardTowardToPos.add(new PieceMove(from, to, piece, piecePosition._board[to], isPromote));
                    }
                }
            }
        }
        // The result may be empty when no piece of sorE reaches to.
        return allMovesOnBoardTowardToPos.toArray(new PieceMove[0]);
    }
}
