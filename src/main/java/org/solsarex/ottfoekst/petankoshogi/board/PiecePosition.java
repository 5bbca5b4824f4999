/*
 * Holds a shogi position on a padded array where a square is file*16+rank, and keeps derived state
 * in step with it: per-square attack bitmasks for each side, pin directions along each king's
 * lines, hand counts, a material score and a Zobrist-style hash split into board and hand parts.
 * The second constructor fills the board and hand, then builds effects, pins and hash from scratch
 * in that order, because pins read the effect arrays. movePiecePosition applies a move
 * incrementally and backPiecePosition reverses it; they must be paired in stack order with the
 * same move, and each ends by rebuilding pins from scratch.
 */
package org.solsarex.ottfoekst.petankoshogi.board;

import java.util.Arrays;

import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;

/**
 * 盤面を表すクラス。
 * 駒の配置や持ち駒、駒の利き、自玉と敵玉の位置、経過手数を管理する
 */
public class PiecePosition implements Cloneable {

	/**
	 * 盤面<br />
	 * 升の位置は 筋*16+段 (筋・段はそれぞれ1~9) で表す。盤外の升は48(壁)
	 */
	protected int[] _board = new int[176];
	/**
	 * 自駒の利きがある升はbitが立つ<br />
	 * bit0~11が各方向のステップの利き、bit16~27が各方向の飛び利き
	 */
	protected int[] _effectOfSelfPieces = new int[176];
	/**
	 * 敵駒の利きがある升はbitが立つ<br />
	 * bit0~11が各方向のステップの利き、bit16~27が各方向の飛び利き
	 */
	protected int[] _effectOfEnemyPieces = new int[176];
	/**
	 * 玉との間でピンされている駒の位置に、ピンしている飛び利きの方向の増分を格納する<br />
	 * ピンされていない升は0
	 */
	protected int[] _pin = new int[154];
	/** 駒の種類ごとの持ち駒の数 */
	protected int[] _handPieces = new int[40];
	/** 手数 */
	protected int _tesu;
	/** 自玉の位置 */
	protected int _selfKingPos;
	/** 敵玉の位置 */
	protected int _enemyKingPos;
	/** 評価値 */
	protected int _value;
	/** 盤面のHash値 */
	protected long _boardHashValue;
	/** 持ち駒のHash値 */
	protected long _handHashValue;
	/** Hash値 */
	protected long _hash;

	/**
	 * 盤面や持ち駒のHash値を求めるための乱数表
	 */
	protected static final long[][] _boardHashSeed = new long[48][154];
	/**
	 * Hand seeds are indexed by hand kind and by count 0..18, so a hand count above 18 would index
	 * past the table.
	 */
	protected static final long[][] _handHashSeed = new long[40][19];
	/**
	 * Shared generator state; each constructor resets it to 0, so every construction rebuilds the
	 * static tables with identical values.
	 */
	protected static long seed = 0;

	/**
	 * 線形合同法で擬似乱数を生成するメソッド
	 * @param n 取得するビット数
	 * @return 擬似乱数
	 */
	protected static int rand(int n) {
		// 48-bit linear congruential step with the same multiplier and increment as
		// java.util.Random; the mask keeps only the low 48 bits.
		seed = (seed * 0x5DEECE66Dl + 0xBl) & 0xFFFFFFFFFFFFl;
		// Returns the top n of the 48 state bits; with n = 30 each seed lies in 0..2^30-1, so
		// every XOR of seeds, and therefore every hash here, also stays within the low 30 bits.
		return (int) (seed >>> (48 - n));
	}

	/**
	 * コンストラクタ Hash値用の乱数表を初期化する
	 */
	public PiecePosition() {

		seed = 0;

		for (int i = 0; i < 48; i++) {

			for (int j = 0; j < 154; j++) {

				// One seed per piece code and array index; only the on-board indices 17..153 are
				// read when hashing.
				_boardHashSeed[i][j] = rand(30);
			}
		}

		for (int i = 0; i < 40; i++) {

			for (int j = 0; j < 19; j++) {

				_handHashSeed[i][j] = rand(30);
			}
		}
	}

	/**
	 * コンストラクタ
	 * @param tesu
	 * @param boardPieces
	 * @param handPieces
	 */
	public PiecePosition(int tesu, int[][] boardPieces, int[] handPieces) {

		// Same table rebuild as the no-argument constructor, so hashes agree between positions
		// built either way.
		seed = 0;

		for (int i = 0; i < 48; i++) {

			for (int j = 0; j < 154; j++) {

				_boardHashSeed[i][j] = rand(30);
			}
		}

		for (int i = 0; i < 40; i++) {

			for (int j = 0; j < 19; j++) {

				_handHashSeed[i][j] = rand(30);
			}
		}

		// メンバ変数を更新する
		_tesu = tesu;
		// 盤面(_board)を更新する
		// 各マスを壁(48)で埋める
		Arrays.fill(_board, ShogiPiece.WALL);
		// i ... 段の値(1~9)
		for (int i = 1; i <= 9; i++) {
			// j ... 筋の位置 (16,32,48,64,...,144)
			for (int j = 16; j <= 144; j += 16) {
				// その位置の駒を駒の種類番号(0~47)で表す
				_board[j + i] = boardPieces[i - 1][9 - j / 16];
				// もし駒の種類番号が自玉の番号ならば_selfkingPosにその位置を代入する
				if (_board[j + i] == ShogiPiece.SOU) _selfKingPos = j + i;
				// もし駒の種類番号が敵玉の番号ならば_enemyKingPosにその位置を代入する
				if (_board[j + i] == ShogiPiece.EOU) _enemyKingPos = j + i;
				// 駒の評価値を足し合わせる
				_value += ShogiPiece.komaValue[_board[j + i]];
			}
		}
		// 持ち駒を更新する
		for (int i = 0; i <= 39; i++) {
			// handPieces must have at least 40 entries; counts are copied element by element, so
			// later changes to the caller's array do not reach this position.
			_handPieces[i] = handPieces[i];
			// 持ち駒の評価値も足し合わせる
			_value += ShogiPiece.handValue[i] * _handPieces[i];
		}
		// 利きを設定する
		initEffectOfPieces();
		// Pin情報を構築する
		makePinInfo();
		// 各種Hashを構築する
		initHash();
	}

	/**
	 * 駒の位置を取得するゲッター
	 * @return 駒の位置
	 */
	public int[] getBoard() {
		// Returns the live array, not a copy, so writes by the caller change this position
		// directly; the same holds for the other array getters.
		return _board;
	}

	/**
	 * 自駒の利きを取得するゲッター
	 * @return 自駒の利き
	 */
	public int[] getEffectOfSelfPieces() {
		return _effectOfSelfPieces;
	}

	/**
	 * 敵駒の利きを取得するゲッター
	 * @return 敵駒の利き
	 */
	public int[] getEffectOfEnemyPieces() {
		return _effectOfEnemyPieces;
	}

	/**
	 * PinInfoを取得するゲッター
	 * @return PinInfo
	 */
	public int[] getPin() {
		return _pin;
	}

	/**
	 * 持ち駒数のゲッター
	 * @return 持ち駒数
	 */
	public int[] getHandPieces() {
		return _handPieces;
	}

	/**
	 * 経過手数を取得するゲッター
	 * @return 経過手数
	 */
	public int getTesu() {
		return _tesu;
	}

	/**
	 * 自玉の位置を取得するゲッター
	 * @return 自玉の位置
	 */
	public int getSelfKingPos() {
		return _selfKingPos;
	}

	/**
	 * 敵玉の位置を取得するゲッター
	 * @return 敵玉の位置
	 */
	public int getEnemyKingPos() {
		return _enemyKingPos;
	}

	/**
	 * 評価値を取得するゲッター
	 * @return 評価値
	 */
	public int getValue() {
		return _value;
	}

	/**
	 * ハッシュ値を取得するゲッター
	 * @return ハッシュ値
	 */
	public long getHash() {
		return _hash;
	}

	/**
	 * 盤面を表す個々のマスについてそのマスに対する駒の利きの情報をセットする。_effectOfSelfPieces 自駒の利き,_effectOfEnemyPieces 敵駒の利き
	 */
	private void initEffectOfPieces() {
		// Bits below are only ORed in, so the arrays must start cleared.
		Arrays.fill(_effectOfSelfPieces, 0);
		Arrays.fill(_effectOfEnemyPieces, 0);
		// j ... 筋の位置 (16,32,48,64,...,144)
		for (int j = 16; j <= 144; j += 16) {
			// i ... 段の値(1~9)
			for (int i = 1; i <= 9; i++) {
				// Owner bit 0x20 routes a piece's effects into the enemy array and 0x10 into the
				// self array; empty squares have neither bit and add nothing.
				if ((_board[j + i] & 0x20) != 0) {
					int bit = 1;
					int jump = (1 << 16);
					// bit and jump shift together, so direction dir owns step bit dir and sliding
					// bit 16+dir on every square.
					for (int dir = 0; dir < 12; dir++, bit <<= 1, jump <<= 1) {
						// 飛び利きの駒なら駒に当たるまで利きをセットする
						if (ShogiPiece.CanJump[dir][_board[j + i]] == 1) {
							int pos = j + i;
							// 一升ずつ向いている方向に進んでいく
							do {
								// The walk marks the first non-empty square too, so a blocking
								// piece of either side (or the wall) receives the bit; that is how
								// a defended piece or a checked king shows up.
								pos += ShogiPiece.Direct[dir];
								// 利きをセットする
								_effectOfEnemyPieces[pos] |= jump;
							} while (_board[pos] == 0);
						} else if (ShogiPiece.CanMove[dir][_board[j + i]] == 1) {
							// Only one square lies one step away in a given direction, so a step
							// bit on a square has exactly one source; likewise only the nearest
							// slider holds a sliding bit, which lets later code clear bits without
							// counting.
							_effectOfEnemyPieces[j + i + ShogiPiece.Direct[dir]] |= bit;
						}
					}
				} else if ((_board[j + i] & 0x10) != 0) {
					int bit = 1;
					int jump = (1 << 16);
					for (int dir = 0; dir < 12; dir++, bit <<= 1, jump <<= 1) {
						if (ShogiPiece.CanJump[dir][_board[j + i]] == 1) {
							int pos = j + i;
							do {
								pos += ShogiPiece.Direct[dir];
								_effectOfSelfPieces[pos] |= jump;
							} while (_board[pos] == 0);
						} else if (ShogiPiece.CanMove[dir][_board[j + i]] == 1) {
							_effectOfSelfPieces[j + i + ShogiPiece.Direct[dir]] |= bit;
						}
					}
				}
			}
		}
	}

	/**
	 * Pin情報を構築する<br>
	 * 自玉と敵玉それぞれについて、相手の飛び利きでピンされている駒を求める
	 */
	private void makePinInfo() {
		int i, pos;

		// Clears every on-board index 17..153 before the pins are recomputed.
		for (i = 17; i <= 153; i++) {
			_pin[i] = 0;
		}
		// 自駒についての情報を作成する
		if (_selfKingPos != 0) {
			// Pins use only the first 8 directions, the ones that carry sliding bits in the loops
			// that update rays.
			for (i = 0; i < 8; i++) {
				// 自玉の位置からdir方向に進んで初めて有った駒がある位置を求める
				pos = search(_selfKingPos, -ShogiPiece.Direct[i]);
				// 自駒が存在し敵駒のdir方向の飛び利きがあれば自駒のPin情報をdir方向のベクトルにする
				if (_board[pos] != ShogiPiece.WALL && (_board[pos] & 0x10) != 0
						&& (_effectOfEnemyPieces[pos] & (1 << 16 + i)) != 0)
					_pin[pos] = ShogiPiece.Direct[i];
			}
		}
		// 敵駒についての情報を作成する
		if (_enemyKingPos != 0) {
			for (i = 0; i < 8; i++) {
				// Mirror of the self-king case: an enemy-owned blocker hit by a self sliding bit
				// is recorded as pinned.
				pos = search(_enemyKingPos, -ShogiPiece.Direct[i]);
				if (_board[pos] != ShogiPiece.WALL && (_board[pos] & 0x20) != 0
						&& (_effectOfSelfPieces[pos] & (1 << 16 + i)) != 0)
					_pin[pos] = ShogiPiece.Direct[i];
			}
		}
	}

	/**
	 * 盤上や持駒についてのHash値を求める
	 */
	private void initHash() {
		// 駒台についてのハッシュを構築する
		for (int i = 0; i <= 39; i++) {
			// j runs from 0 to the count inclusive, so a kind's hand hash is the XOR of seeds
			// 0..n; e.g. two pieces give seed[0]^seed[1]^seed[2], and dropping one only XORs
			// seed[2] back out.
			for (int j = 0; j <= _handPieces[i]; j++) {
				_handHashValue ^= _handHashSeed[i][j];
			}
		}
		for (int j = 16; j <= 144; j += 16) {
			// 盤面についてのハッシュを構築する
			for (int i = 1; i <= 9; i++) {
				// Empty squares contribute seed[0][pos] as well, which is why each move XORs out
				// one code and XORs in another on the same square.
				_boardHashValue ^= _boardHashSeed[_board[j + i]][j + i];
			}
		}

		// 駒台と盤面のハッシュ値をxorしたものがハッシュ値となる
		_hash = _boardHashValue ^ _handHashValue;
	}

	/**
	 * 着手を行い、利き・評価値・Hash値・Pin情報・手数を更新する
	 * @param pm 着手
	 */
	public void movePiecePosition(PieceMove pm) {
		// The move is applied without any legality check; it must fit this position.
		int from = pm.getFrom(), to = pm.getTo(), piece = pm.getPiece();

		// sorE is the mover's owner bit; it also becomes the owner bit of any captured piece put
		// into the mover's hand.
		int sorE = ShogiUtils.isSelfPiece(piece) ? 16 : 32;

		/** 動かす駒が盤上の駒なら */
		if (from > 16) {
			// A from above 16 is a board square; a from of 16 or less marks a drop.
			int bit = 1;
			int jump = (1 << 16);
			/** 移動元からでている利きを消す */
			for (int dir = 0; dir < 12; dir++, bit <<= 1, jump <<= 1) {
				int pos;
				/** ステップの利きを消す */
				if (from + ShogiPiece.Direct[dir] >= 0) {
					if (sorE == 16) {
						_effectOfSelfPieces[from + ShogiPiece.Direct[dir]] &= ~bit;
					} else {
						_effectOfEnemyPieces[from + ShogiPiece.Direct[dir]] &= ~bit;
					}
				}
				/** 飛び利きの駒なら利きを消す */
				if (ShogiPiece.CanJump[dir][piece] == 1) {
					pos = from;
					do {
						pos += ShogiPiece.Direct[dir];
						if (sorE == 16) {
							_effectOfSelfPieces[pos] &= ~jump;
						} else {
							_effectOfEnemyPieces[pos] &= ~jump;
						}
					} while (_board[pos] == 0);
				}
			}
			/** 移動元の升から駒をなくす */
			_board[from] = 0;
			// Replaces the piece's seed with the empty-square seed, keeping the board hash in step
			// with _board.
			_boardHashValue ^= _boardHashSeed[piece][from];
			_boardHashValue ^= _boardHashSeed[0][from];
			/** 移動元の升への利きを通すようにする */
			jump = (1 << 16);
			// Sliding rays that ended on from now continue through the emptied square until the
			// next piece or the wall.
			for (int i = 0; i < 8; i++) {
				int Dir = ShogiPiece.Direct[i];
				/** 自駒利き */
				if ((_effectOfSelfPieces[from] & jump) != 0) {
					int pos = from;
					do {
						pos += Dir;
						_effectOfSelfPieces[pos] |= jump;
					} while (_board[pos] == 0);
				}
				/** 敵駒利き */
				if ((_effectOfEnemyPieces[from] & jump) != 0) {
					int pos = from;
					do {
						pos += Dir;
						_effectOfEnemyPieces[pos] |= jump;
					} while (_board[pos] == 0);
				}
				jump <<= 1;
			}
		}
		/** 打つ場合 */
		else {
			// Under the cumulative hand scheme, the seed for the current count is XORed out before
			// the count is decremented.
			_handHashValue ^= _handHashSeed[piece][_handPieces[piece]];

			_handPieces[piece]--;
			_value -= ShogiPiece.handValue[piece];
			_value += ShogiPiece.komaValue[piece];
		}

		// 移動先に駒があるなら、とり
		if (_board[to] != 0) {
			// & binds tighter than |, so the promotion bit and both owner bits are stripped before
			// the mover's owner bit is added; e.g. a promoted enemy piece 0x20|8|k becomes 16|k
			// when the self side takes it.
			int tore = sorE | _board[to] & ~8
					& ~0x20 & ~0x10;

			_handPieces[tore]++;

			_value -= ShogiPiece.komaValue[_board[to]];
			_value += ShogiPiece.handValue[tore];

			// The new occupant's code (with bit 8 if promoting) goes into the hash and the
			// captured code comes out.
			_boardHashValue ^= _boardHashSeed[pm.isPromoted() ? (piece | 8) : piece][to];
			_boardHashValue ^= _boardHashSeed[_board[to]][to];
			// The count has just been incremented, so the seed for the new count is XORed in.
			_handHashValue ^= _handHashSeed[tore][_handPieces[tore]];

			int bit = 1;
			int jump = (1 << 16);
			// The captured piece's effects sit in the opponent's array, so a self mover clears the
			// enemy array and vice versa.
			for (int dir = 0; dir < 12; dir++, bit <<= 1, jump <<= 1) {
				int Dir = ShogiPiece.Direct[dir];

				// 飛び利きの場合
				if (ShogiPiece.CanJump[dir][_board[to]] == 1) {
					int pos = to;
					do {
						pos += Dir;
						if (sorE == 16) {
							_effectOfEnemyPieces[pos] &= ~jump;
						} else {
							_effectOfSelfPieces[pos] &= ~jump;
						}
					} while (_board[pos] == 0);
				} else {
					// Non-sliding directions are cleared whether or not the piece steps that way;
					// a bit that is not set stays unset.
					int pos = to + Dir;
					if (pos >= 0) {
						if (sorE == 16) {
							_effectOfEnemyPieces[pos] &= ~bit;
						} else {
							_effectOfSelfPieces[pos] &= ~bit;
						}
					}
				}
			}
		} else {
			// Empty target: the empty seed leaves the hash and the new piece's seed enters it.
			_boardHashValue ^= _boardHashSeed[pm.isPromoted() ? (piece | 8) : piece][to];
			_boardHashValue ^= _boardHashSeed[0][to];

			// 移動先で遮られる飛び利きを消す
			for (int i = 0, jump = (1 << 16); i < 8; i++, jump <<= 1) {
				int Dir = ShogiPiece.Direct[i];

				// 自駒利き
				if ((_effectOfSelfPieces[to] & jump) != 0) {
					int pos = to;
					do {
						pos += Dir;

						_effectOfSelfPieces[pos] &= ~jump;
					} while (_board[pos] == 0);
				}
				// 敵駒利き
				if ((_effectOfEnemyPieces[to] & jump) != 0) {
					int pos = to;
					do {
						pos += Dir;

						_effectOfEnemyPieces[pos] &= ~jump;
					} while (_board[pos] == 0);
				}
			}
		}

		// 移動先へ実際に駒を進める
		// 成る場合
		if (pm.isPromoted()) {
			// Promotion sets bit 8 on the placed code, and the score swaps the unpromoted value
			// for the promoted one.
			_board[to] = (piece | 8);
			_value -= ShogiPiece.komaValue[piece];
			_value += ShogiPiece.komaValue[piece | 8];
		} else {
			_board[to] = piece;
		}
		// 利きを通す
		for (int i = 0, bit = 1, jump = (1 << 16); i < 12; i++, bit <<= 1, jump <<= 1) {
			// 飛び利き
			if (ShogiPiece.CanJump[i][_board[to]] == 1) {
				// Added after _board[to] is set, so the new rays stop at the current first
				// blocker.
				int pos = to;
				do {
					pos += ShogiPiece.Direct[i];
					if (sorE == 16) {
						_effectOfSelfPieces[pos] |= jump;
					} else {
						_effectOfEnemyPieces[pos] |= jump;
					}
				} while (_board[pos] == 0);
			}
			// ステップの利き
			else if (ShogiPiece.CanMove[i][_board[to]] == 1) {
				if (sorE == 16) {
					_effectOfSelfPieces[to + ShogiPiece.Direct[i]] |= bit;
				} else {
					_effectOfEnemyPieces[to + ShogiPiece.Direct[i]] |= bit;
				}
			}
		}

		// 玉位置を更新する
		if (piece == ShogiPiece.SOU)
			_selfKingPos = to;
		// King positions are tracked by exact code match, so moving any other piece leaves them
		// unchanged.
		if (piece == ShogiPiece.EOU)
			_enemyKingPos = to;

		_hash = _boardHashValue ^ _handHashValue; // 盤面と持ち駒のhash値をxorしたものがhash値

		// Pins are rebuilt only after every effect bit is final, since makePinInfo reads them.
		makePinInfo(); // Pinを再構築する

		_tesu++; // 手数加算
	}

	/**
	 * ある局面から着手の1手前の局面に戻す メソッド
	 * @param pieceMove 1手前の着手
	 */
	public void backPiecePosition(PieceMove pieceMove) {
		// Fields are read directly; capturePiece 0 means nothing was taken, and the move must be
		// the last one applied.
		int from = pieceMove._from, to = pieceMove._to, piece = pieceMove._piece;
		int capturePiece = pieceMove._capturePiece;
		boolean isPromoted = pieceMove._isPromoted;

		// pie is the code that actually stands on to after the move, promoted if the move
		// promoted.
		int pie = (isPromoted) ? (piece | 8) : piece;
		int sorE = ShogiUtils.isSelfPiece(piece) ? 16 : 32;

		int bit;
		int jump;
		// 移動先に動かした駒を戻し利きを更新する
		{
			// 移動先の駒から出ている利きを消す
			bit = 1;
			jump = (1 << 16);
			// Reverses the final effect step of movePiecePosition by removing pie's step and
			// sliding bits from to.
			for (int i = 0; i < 12; i++, bit <<= 1, jump <<= 1) {
				if (to + ShogiPiece.Direct[i] >= 0) {
					if (sorE == 16) {
						_effectOfSelfPieces[to + ShogiPiece.Direct[i]] &= ~bit;
					} else {
						_effectOfEnemyPieces[to + ShogiPiece.Direct[i]] &= ~bit;
					}
				}
				if (ShogiPiece.CanJump[i][pie] == 1) {
					int pos = to;
					do {
						pos += ShogiPiece.Direct[i];
						if (sorE == 16) {
							_effectOfSelfPieces[pos] &= ~jump;
						} else {
							_effectOfEnemyPieces[pos] &= ~jump;
						}
					} while (_board[pos] == 0);
				}
			}
			// 動かした駒が成っていたら、成る前の駒に戻す
			if (isPromoted) {
				_value -= ShogiPiece.komaValue[pie];
				_value += ShogiPiece.komaValue[piece];
			}
		}
		// 取った駒を取る前に戻す(無ければ何もない所に)
		{
			// With to emptied again, rays that had stopped on it are extended beyond it.
			if (capturePiece == 0) {
				_board[to] = 0;
				jump = (1 << 16);
				for (int i = 0; i < 8; i++, jump <<= 1) {
					int Dir = ShogiPiece.Direct[i];

					// 自駒利き
					if ((_effectOfSelfPieces[to] & jump) != 0) {
						int pos = to;
						do {
							pos += Dir;

							_effectOfSelfPieces[pos] |= jump;
						} while (_board[pos] == 0);
					}
					// 敵駒利き
					if ((_effectOfEnemyPieces[to] & jump) != 0) {
						int pos = to;
						do {
							pos += Dir;

							_effectOfEnemyPieces[pos] |= jump;
						} while (_board[pos] == 0);
					}
				}
			} else {
				_board[to] = capturePiece;
				// The captured kind leaves the mover's hand: the seed for the current count is
				// XORed out, then the count is decremented.
				_handHashValue ^= _handHashSeed[sorE
						| capturePiece
						& ~8
						& ~0x20
						& ~0x10][_handPieces[sorE
						| capturePiece & ~8
						& ~0x20
						& ~0x10]];

				_handPieces[sorE | capturePiece & ~8
						& ~0x20 & ~0x10]--;
				_value -= ShogiPiece.handValue[sorE | capturePiece
						& ~8 & ~0x20
						& ~0x10];
				_value += ShogiPiece.komaValue[capturePiece];

				bit = 1;
				jump = (1 << 16);
				// The restored piece's effects go back into its owner's array, which is the
				// opponent of the mover.
				for (int i = 0; i < 12; i++, bit <<= 1, jump <<= 1) {
					if (ShogiPiece.CanJump[i][_board[to]] == 1) {
						int pos = to;
						do {
							pos += ShogiPiece.Direct[i];
							if (sorE == 16) {
								_effectOfEnemyPieces[pos] |= jump;
							} else {
								_effectOfSelfPieces[pos] |= jump;
							}
						} while (_board[pos] == 0);
					} else if (ShogiPiece.CanMove[i][_board[to]] == 1) {
						if (sorE == 16) {
							_effectOfEnemyPieces[to + ShogiPiece.Direct[i]] |= bit;
						} else {
							_effectOfSelfPieces[to + ShogiPiece.Direct[i]] |= bit;
						}
					}
				}
			}
			// Works for both branches because seed[0] is the empty-square code: pie comes out and
			// capturePiece (or empty) goes in.
			_boardHashValue ^= _boardHashSeed[pie][to];
			_boardHashValue ^= _boardHashSeed[capturePiece][to];

		}
		// 移動元へ駒を戻す
		{
			// Putting the piece back on from blocks any rays now passing through it, so their bits
			// beyond from are cut.
			if (from > 16) {
				_board[from] = piece;

				jump = (1 << 16);
				for (int i = 0; i < 8; i++, jump <<= 1) {
					int Dir = ShogiPiece.Direct[i];

					// 自駒利き
					if ((_effectOfSelfPieces[from] & jump) != 0) {
						int pos = from;
						do {
							pos += Dir;
							_effectOfSelfPieces[pos] &= ~jump;
						} while (_board[pos] == 0);
					}
					// 敵駒利き
					if ((_effectOfEnemyPieces[from] & jump) != 0) {
						int pos = from;
						do {
							pos += Dir;
							_effectOfEnemyPieces[pos] &= ~jump;
						} while (_board[pos] == 0);
					}
				}

				_boardHashValue ^= _boardHashSeed[piece][from];
				_boardHashValue ^= _boardHashSeed[0][from];
			} else {
				// Same kind mapping as a capture; the count is incremented first, then the seed
				// for the new count is XORed in.
				int dpie = sorE | piece & ~8
						& ~0x20 & ~0x10;

				_handPieces[dpie]++;
				_value += ShogiPiece.handValue[dpie];
				_value -= ShogiPiece.komaValue[dpie];

				_handHashValue ^= _handHashSeed[dpie][_handPieces[dpie]];
			}
			bit = 1;
			jump = (1 << 16);
			// 移動元から出る利きを記録する
			for (int i = 0; i < 12; i++, bit <<= 1, jump <<= 1) {
				if (ShogiPiece.CanJump[i][_board[from]] == 1) {
					int pos = from;
					do {
						pos += ShogiPiece.Direct[i];
						if (sorE == 16) {
							_effectOfSelfPieces[pos] |= jump;
						} else {
							_effectOfEnemyPieces[pos] |= jump;
						}
					} while (_board[pos] == 0);
				} else if (ShogiPiece.CanMove[i][_board[from]] == 1) {
					if (sorE == 16) {
						_effectOfSelfPieces[from + ShogiPiece.Direct[i]] |= bit;
					} else {
						_effectOfEnemyPieces[from + ShogiPiece.Direct[i]] |= bit;
					}
				}
			}
		}

		// 玉の位置を更新する
		if (piece == ShogiPiece.SOU)
			_selfKingPos = from;
		if (piece == ShogiPiece.EOU)
			_enemyKingPos = from;

		// Recombined only after both partial hashes are restored.
		_hash = _boardHashValue ^ _handHashValue;
		// ピン情報を再構成する
		makePinInfo();
		// 手数を減らす
		_tesu--;
	}

	/**
	 * CUIによる盤面出力関数
	 */
	public void outputBoard() {
		// Prints the enemy hand (kinds 39..33) above the board and the self hand (kinds 23..17)
		// below it; a count is shown only when it is above 1.
		int i, j, k;
		boolean flag = false;

		System.out.print("持ち駒：");
		for (i = 39; i >= 33; i--) {
			if (_handPieces[i] > 1) {
				flag = true;
				System.out.print(ShogiPiece.komaStrForKind[i] + _handPieces[i]);
			} else if (_handPieces[i] == 1) {
				flag = true;
				System.out.print(ShogiPiece.komaStrForKind[i]);
			}
		}
		if (flag) {
			System.out.println("");
		} else {
			System.out.println("なし");
		}

		System.out.println("  ９ ８ ７ ６ ５ ４ ３ ２ １ ");
		System.out.println("+---------------------------+");
		for (i = 1; i <= 9; i++) {
			System.out.print("|");
			for (j = 9; j >= 1; j--) {
				// File 9 is printed leftmost, so each row runs over indices 9*16+rank down to
				// 1*16+rank.
				k = j * 16 + i;
				System.out.print(ShogiPiece.komaStrForBoard[_board[k]]);
			}
			System.out.println("|" + ShogiUtils.kanjiNum[i - 1]);
		}
		System.out.println("+---------------------------+");

		System.out.print("持ち駒：");
		flag = false;
		for (i = 23; i >= 17; i--) {
			if (_handPieces[i] > 1) {
				flag = true;
				System.out.print(ShogiPiece.komaStrForKind[i] + _handPieces[i]);
			} else if (_handPieces[i] == 1) {
				flag = true;
				System.out.print(ShogiPiece.komaStrForKind[i]);
			}
		}
		if (flag) {
			System.out.println("");
		} else {
			System.out.println("なし");
		}
	}

	/**
	 * posからdirの方向に進み、最初に空きでない升の位置を求める
	 * @param pos 今の駒の位置
	 * @param dir 方向の増分
	 * @return dir方向に進んで初めて有った駒(または壁)がある位置
	 */
	protected int search(int pos, int dir) {
		// Stops at the first non-empty square, which may be a piece or the wall, or earlier if the
		// next step would make the index negative.
		do {
			pos += dir;
		} while (pos + dir >= 0 && _board[pos] == 0);

		return pos;
	}

	/**
	 * 局面のクローンを返す
	 * @return clone
	 */
	@Override
	public PiecePosition clone() {
		PiecePosition clone = null;

		try {
			// super.clone copies the scalar fields; each array is then replaced by its own copy,
			// so moves on the clone do not touch this position, while the static seed tables stay
			// shared.
			clone = (PiecePosition) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		clone._board = _board.clone();
		clone._effectOfEnemyPieces = _effectOfEnemyPieces.clone();
		clone._effectOfSelfPieces = _effectOfSelfPieces.clone();
		clone._pin = _pin.clone();
		clone._handPieces = _handPieces.clone();

		return clone;
	}
}
