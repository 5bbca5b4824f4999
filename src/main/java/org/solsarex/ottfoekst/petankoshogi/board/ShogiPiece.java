/*
 * Defines the integer piece codes and the lookup tables indexed by them. A code packs the kind in
 * its low four bits, adds 16 for the first player (SELF) or 32 for the second (ENEMY), and stays
 * below 64. WALL sets both side bits. CanMove and CanJump tell which codes step or slide along
 * each index of Direct, the table of square offsets. The remaining tables give a display string
 * and a score for each code.
 */
package org.solsarex.ottfoekst.petankoshogi.board;

/**
 * 将棋の駒に関する定義クラスです。
 *
 */
public class ShogiPiece {

// 駒種
	public final static int EMPTY = 0b00_00000;
	/**
	 * EMP is zero like EMPTY, so the EMP | in the kind constants below leaves each value
	 * unchanged.
	 */
	public final static int EMP = 0b00_00000;
	/**
	 * OR-ing PROMOTED onto an unpromoted kind gives its promoted kind, e.g. FU 1 | 8 = 9 = TO and
	 * HI 7 | 8 = 15 = RY; OU also has the value 8, so this bit alone does not mark a piece as
	 * promoted.
	 */
	public final static int PROMOTED = 0b00_01000;      // 成り駒
	public final static int FU = EMP | 0b00_00001;
	public final static int KY = EMP | 0b00_00010;
	public final static int KE = EMP | 0b00_00011;
	public final static int GI = EMP | 0b00_00100;
	public final static int KI = EMP | 0b00_00101;
	public final static int KA = EMP | 0b00_00110;
	public final static int HI = EMP | 0b00_00111;
	public final static int OU = EMP | 0b00_01000;
	public final static int TO = EMP | 0b00_01001;
	public final static int NY = EMP | 0b00_01010;
	public final static int NK = EMP | 0b00_01011;
	public final static int NG = EMP | 0b00_01100;
	public final static int UM = EMP | 0b00_01110;
	public final static int RY = EMP | 0b00_01111;

// 駒の向き
	public static final int SELF = 0b00_10000;
	/**
	 * A code's owner is read from these two bits (code & SELF or code & ENEMY); WALL = 48 has both
	 * of them set.
	 */
	public static final int ENEMY = 0b01_00000;
// 壁
	public static final int WALL = 0b01_10000;

// 先手の駒
	public final static int SFU = SELF | FU;
	/**
	 * Each side constant is the side bit plus the kind, e.g. STO = 16 | 9 = 25 and the matching
	 * ETO = 32 | 9 = 41.
	 */
	public final static int STO = SELF | TO;
	public final static int SKY = SELF | KY;
	public final static int SNY = SELF | NY;
	public final static int SKE = SELF | KE;
	public final static int SNK = SELF | NK;
	public final static int SGI = SELF | GI;
	public final static int SNG = SELF | NG;
	public final static int SKI = SELF | KI;
	public final static int SKA = SELF | KA;
	public final static int SUM = SELF | UM;
	public final static int SHI = SELF | HI;
	public final static int SRY = SELF | RY;
	public final static int SOU = SELF | OU;
// 後手の駒
	public final static int EFU = ENEMY | FU;
	public final static int ETO = ENEMY | TO;
	public final static int EKY = ENEMY | KY;
	public final static int ENY = ENEMY | NY;
	public final static int EKE = ENEMY | KE;
	public final static int ENK = ENEMY | NK;
	public final static int EGI = ENEMY | GI;
	public final static int ENG = ENEMY | NG;
	public final static int EKI = ENEMY | KI;
	public final static int EKA = ENEMY | KA;
	public final static int EUM = ENEMY | UM;
	public final static int EHI = ENEMY | HI;
	public final static int ERY = ENEMY | RY;
	public final static int EOU = ENEMY | OU;

// 移動方向
	public static final int Direct[] = {17,1,-15,16,-16,15,-1,-17,14,-18,18,-14};

// 成れる駒
	public final static int CanPromote[] = new int[64];
	/**
	 * Only FU, KY, KE, GI, KA and HI of either side are set to 1; KI, OU, EMPTY, WALL and every
	 * promoted code stay 0.
	 */
	static
	{
		CanPromote[SFU] = CanPromote[SKY] = CanPromote[SKE] = CanPromote[SGI] = CanPromote[SKA] = CanPromote[SHI] = 1;	// 先手の成り
		CanPromote[EFU] = CanPromote[EKY] = CanPromote[EKE] = CanPromote[EGI] = CanPromote[EKA] = CanPromote[EHI] = 1;	// 後手の成り
	}

// 方向(Directの添字)ごとに、その方向へ1マス動ける駒
	public final static	int CanMove[][] = new int[12][64];
	/**
	 * CanMove[d][code] is 1 when that piece steps one square by Direct[d], with Direct =
	 * {17,1,-15,16,-16,15,-1,-17,14,-18,18,-14}; indices 8 to 11 are the knight jumps, two along
	 * the ±1 axis and one along ±16.
	 */
	static
	{
		CanMove[0][20] = CanMove[0][24] = CanMove[0][31] = CanMove[0][36] = CanMove[0][37] = CanMove[0][40] = CanMove[0][41] = CanMove[0][42] = CanMove[0][43] = CanMove[0][44] = CanMove[0][45]
			= CanMove[0][47] = 1;
		// Codes 29 and 45 appear in these rows; they are SELF or ENEMY with PROMOTED | KI (13), a
		// value that has no named constant.
		CanMove[1][21] = CanMove[1][24] = CanMove[1][25] = CanMove[1][26] = CanMove[1][27] = CanMove[1][28] = CanMove[1][29] = CanMove[1][30] = CanMove[1][33] = CanMove[1][36] = CanMove[1][37]
			= CanMove[1][40] = CanMove[1][41] = CanMove[1][42] = CanMove[1][43] = CanMove[1][44] = CanMove[1][45] = CanMove[1][46] = 1;
		CanMove[2][20] = CanMove[2][24] = CanMove[2][31] = CanMove[2][36] = CanMove[2][37] = CanMove[2][40] = CanMove[2][41] = CanMove[2][42] = CanMove[2][43] = CanMove[2][44] = CanMove[2][45]
			= CanMove[2][47] = 1;
		CanMove[3][21] = CanMove[3][24] = CanMove[3][25] = CanMove[3][26] = CanMove[3][27] = CanMove[3][28] = CanMove[3][29] = CanMove[3][30] = CanMove[3][37] = CanMove[3][40] = CanMove[3][41]
			= CanMove[3][42] = CanMove[3][43] = CanMove[3][44] = CanMove[3][45] = CanMove[3][46] = 1;
		CanMove[4][21] = CanMove[4][24] = CanMove[4][25] = CanMove[4][26] = CanMove[4][27] = CanMove[4][28] = CanMove[4][29] = CanMove[4][30] = CanMove[4][37] = CanMove[4][40] = CanMove[4][41]
			= CanMove[4][42] = CanMove[4][43] = CanMove[4][44] = CanMove[4][45] = CanMove[4][46] = 1;
		CanMove[5][20] = CanMove[5][21] = CanMove[5][24] = CanMove[5][25] = CanMove[5][26] = CanMove[5][27] = CanMove[5][28] = CanMove[5][29] = CanMove[5][31] = CanMove[5][36] = CanMove[5][40]
			= CanMove[5][47] = 1;
		// The first player's pawn (17) steps only by Direct[6] = -1 and the second player's pawn
		// (33) only by Direct[1] = +1, so -1 is forward for SELF and +1 is forward for ENEMY.
		CanMove[6][17] = CanMove[6][20] = CanMove[6][21] = CanMove[6][24] = CanMove[6][25] = CanMove[6][26] = CanMove[6][27] = CanMove[6][28] = CanMove[6][29] = CanMove[6][30] = CanMove[6][37]
			= CanMove[6][40] = CanMove[6][41] = CanMove[6][42] = CanMove[6][43] = CanMove[6][44] = CanMove[6][45] = CanMove[6][46] = 1;
		CanMove[7][20] = CanMove[7][21] = CanMove[7][24] = CanMove[7][25] = CanMove[7][26] = CanMove[7][27] = CanMove[7][28] = CanMove[7][29] = CanMove[7][31] = CanMove[7][36] = CanMove[7][40]
			= CanMove[7][47] = 1;
		// The knight has no entry in rows 0 to 7: the first player's knight (19) uses 14 and -18,
		// and the second player's knight (35) uses 18 and -14, each two squares forward.
		CanMove[8][19] = 1;
		CanMove[9][19] = 1;
		CanMove[10][35] = 1;
		CanMove[11][35] = 1;
	}
// 方向(Directの添字)ごとに、その方向へ飛んで動ける駒
	public final static int CanJump[][] = new int[12][64];
	/**
	 * CanJump[d][code] is 1 when the piece slides any distance along Direct[d], and only rows 0 to
	 * 7 are set; bishop and horse (22, 30, 38, 46) slide diagonally, rook and dragon (23, 31, 39,
	 * 47) orthogonally, and each lance (18, 34) only forward, so horse and dragon also need their
	 * single steps from CanMove.
	 */
	static
	{
		CanJump[0][22] = CanJump[0][30] = CanJump[0][38] = CanJump[0][46] = 1;
		CanJump[1][23] = CanJump[1][31] = CanJump[1][34] = CanJump[1][39] = CanJump[1][47] = 1;
		CanJump[2][22] = CanJump[2][30] = CanJump[2][38] = CanJump[2][46] = 1;
		CanJump[3][23] = CanJump[3][31] = CanJump[3][39] = CanJump[3][47] = 1;
		CanJump[4][23] = CanJump[4][31] = CanJump[4][39] = CanJump[4][47] = 1;
		CanJump[5][22] = CanJump[5][30] = CanJump[5][38] = CanJump[5][46] = 1;
		CanJump[6][18] = CanJump[6][23] = CanJump[6][31] = CanJump[6][39] = CanJump[6][47] = 1;
		CanJump[7][22] = CanJump[7][30] = CanJump[7][38] = CanJump[7][46] = 1;
	}
// 駒の表示文字列
	public final static String[] komaStrForBoard =
{"   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   "
," 歩"," 香"," 桂"," 銀"," 金"," 角"," 飛"," 玉"," と"," 杏"," 圭"," 全"," 金"," 馬"," 龍"
,"   ","v歩","v香","v桂","v銀","v金","v角","v飛","v玉","vと","v杏","v圭","v全","v金","v馬","v龍"," 壁"
,"   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   ","   "};
	/**
	 * komaStrForBoard gives three-character cells with a leading v for ENEMY codes and " 壁" at
	 * WALL (48); this table uses the same indices but drops the side mark, so both players' pieces
	 * of one kind share a string.
	 */
	public final static String[] komaStrForKind =
{"  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  "
,"歩","香","桂","銀","金","角","飛","玉","と","杏","圭","全","金","馬","龍"
,"  ","歩","香","桂","銀","金","角","飛","玉","と","杏","圭","全","金","馬","龍"
," 壁","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  ","  "};

//  駒の点数
	public static int komaValue[] = new int[WALL+1];
	/**
	 * Board scores are positive for SELF codes and exactly negated for ENEMY codes, so a sum of
	 * them scores a position from the first player's side; WALL + 1 = 49 slots cover every code up
	 * to WALL.
	 */
	static
	{
		// Codes 29 and 45 get the same 1200 as the other promoted minor pieces.
		komaValue[SFU] = 100;komaValue[SKY] = 600;komaValue[SKE] = 700;komaValue[SGI] = 1000;komaValue[SKI] = 1200;komaValue[SKA] = 1800;komaValue[SHI] = 2000;komaValue[SOU] = 10000
			;komaValue[STO] = komaValue[SNY] = komaValue[SNK] = komaValue[SNG] = komaValue[29] = 1200;komaValue[SUM] = 2000;komaValue[SRY] = 2200;			// 先手
		komaValue[EFU] = -100;komaValue[EKY] = -600;komaValue[EKE] = -700;komaValue[EGI] = -1000;komaValue[EKI] = -1200;komaValue[EKA] = -1800;komaValue[EHI] = -2000;komaValue[EOU] = -10000
			;komaValue[ETO] = komaValue[ENY] = komaValue[ENK] = komaValue[ENG] = komaValue[45] = -1200;komaValue[EUM] = -2000;komaValue[ERY] = -2200;		// 後手
	}

//  持ち駒の点数
	public static int handValue[] = new int[EHI+1];
	/**
	 * Hand scores are 5% above the board score of the same code, e.g. 2000 * 1.05 = 2100 for HI,
	 * so a piece in hand counts slightly more than one on the board; the array has EHI + 1 = 40
	 * slots, enough for the unpromoted kinds.
	 */
	static
	{
		handValue[SFU] = 105;handValue[SKY] = 630;handValue[SKE] = 735;handValue[SGI] = 1050;handValue[SKI] = 1260;handValue[SKA] = 1890;handValue[SHI] = 2100;	// 先手
		handValue[EFU] = -105;handValue[EKY] = -630;handValue[EKE] = -735;handValue[EGI] = -1050;handValue[EKI] = -1260;handValue[EKA] = -1890;handValue[EHI] = -2100;	// 後手
	}
}
