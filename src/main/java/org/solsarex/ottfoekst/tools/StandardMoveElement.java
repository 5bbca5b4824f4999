/*
 * Holds one move that was played from a board position: its origin, destination, piece code and a
 * promotion flag stored as 0 or 1, plus kifuNum, the number of game records that played it. equals
 * and hashCode use only the four move fields and leave out the count. Because of that, a newly
 * built element for the same move matches the one already in a list, and that stored element's
 * count can then be raised.
 */
package org.solsarex.ottfoekst.tools;

public class StandardMoveElement {
	private short from;
	private short to;
	private short piece;
	private byte isPromote;
	private int kifuNum;
	
	/**
	 * コンストラクタ
	 * @param from
	 * @param to
	 * @param piece
	 * @param isPromote
	 */
	public StandardMoveElement(short from, short to, short piece, byte isPromote) {
		super();
		this.from = from;
		this.to = to;
		this.piece = piece;
		this.isPromote = isPromote;
		// The count starts at 1 because an element is only created when a record plays the move
		// for the first time.
		this.kifuNum = 1;
	}
	
	/**
	 * 棋譜数を1加算する
	 */
	public void countUpKifuNum() {
		// Called on the stored element each time another record repeats the same move from the
		// same position.
		this.kifuNum += 1;
	}
	
	/**
	 * @return from
	 */
	public short getFrom() {
		return from;
	}

	/**
	 * @return to
	 */
	public short getTo() {
		return to;
	}

	/**
	 * @return piece
	 */
	public short getPiece() {
		return piece;
	}

	/**
	 * @return isPromote
	 */
	public byte getIsPromote() {
		return isPromote;
	}
	
	/**
	 * @return kifuNum
	 */
	public int getKifuNum() {
		return kifuNum;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// kifuNum is not hashed, matching equals, so raising the count never changes the hash of
		// an element already stored.
		result = prime * result + from;
		result = prime * result + isPromote;
		result = prime * result + piece;
		result = prime * result + to;
		return result;
	}

	/*
	* from, to, piece, isPromoteの値が一致するときに一致と判断する
	* (非 Javadoc)
	* @see java.lang.Object#equals(java.lang.Object)
	*/
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StandardMoveElement other = (StandardMoveElement) obj;
		if (from != other.from)
			return false;
		if (isPromote != other.isPromote)
			return false;
		if (piece != other.piece)
			return false;
		if (to != other.to)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StandardMoveElement [from=");
		builder.append(from);
		builder.append(", to=");
		builder.append(to);
		builder.append(", piece=");
		builder.append(piece);
		builder.append(", isPromote=");
		builder.append(isPromote);
		builder.append(", kifuNum=");
		builder.append(kifuNum);
		builder.append("]");
		return builder.toString();
	}
}
