/*
 * Opening-book lookup backed by two binary files: a pointer file of (board hash, byte offset) long
 * pairs and a book file of hash-tagged move records. init() must run first; it loads a sparse,
 * sentinel-terminated index into two parallel arrays. getStandardMoves() scans that index for the
 * bucket holding the position's hash, seeks the book file to the bucket's offset and reads records
 * until the hash matches or the next bucket starts. getCheckedStandardMoves() then keeps only the
 * book moves that are legal for the given side.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.common;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.StandardMove;

public class StandardMoveMgr {
	
	/**
	 * Number of pointer-file pairs skipped after each kept pair, so the index keeps one pair in
	 * every 51.
	 */
	private static final int BOARD_NUM_EACH_PTR = 50;
	
	/** 定跡ファイルのパス*/
	private Path standardMovePath;
	
	/** 定跡インデックスファイル(対応する盤面のハッシュ値 -> 定跡ファイルのポインタ)のパス */
	private Path standardMovePtrPath;
	
	/** 定跡インデックスの盤面のハッシュ値 */
	private long[] boardHashArray;
	
	/** 定跡インデックスのポインタ */
	private long[] standardMoveFilePtrArray;
	
	public StandardMoveMgr(Path standardMovePath, Path standardMovePtrPath) {
		this.standardMovePath = standardMovePath;
		this.standardMovePtrPath = standardMovePtrPath;
	}
	
	public void init() throws IOException {
		long ptrFileSize = standardMovePtrPath.toFile().length();
		// Each pointer-file record is two longs, 16 bytes, so any other length means a truncated
		// or foreign file.
		if (ptrFileSize % 16 != 0) {
			throw new IllegalArgumentException("定跡ファイルへのポインタファイルのサイズがおかしいです。");
		}
		
		List<Long> boardHashList = new ArrayList<Long>();
		List<Long> standardMoveFilePtrList = new ArrayList<Long>();
		
		
		try (DataInputStream standardMovePtrStream = new DataInputStream(new BufferedInputStream(Files.newInputStream(standardMovePtrPath)))) {
			// Ends only through EOFException; a pair read just before the end is still kept even
			// if the following skip runs off the file.
			while (true) {
				long hash = standardMovePtrStream.readLong();
				long filePtr = standardMovePtrStream.readLong();
				
				boardHashList.add(hash);
				standardMoveFilePtrList.add(filePtr);
				
				// 各インデックスは一定の盤面数ごとに記録されているので必要なものだけスキップ
				for (int skipCount = 0; skipCount < BOARD_NUM_EACH_PTR; skipCount++) {
					standardMovePtrStream.readLong();
					standardMovePtrStream.readLong();
				}
			}
		} catch (EOFException eof) {
			//ファイル読み取り完了
		}
		
		// A trailing Long.MAX_VALUE sentinel gives the search an upper bound and makes hashIndex +
		// 1 always a valid index.
		boardHashArray = new long[boardHashList.size() + 1];
		for (int hashIndex = 0; hashIndex < boardHashList.size(); hashIndex++) {
			boardHashArray[hashIndex] = boardHashList.get(hashIndex).longValue();
		}
		boardHashArray[boardHashList.size()] = Long.MAX_VALUE;
		
		standardMoveFilePtrArray = new long[standardMoveFilePtrList.size() + 1];
		for (int filePtrIndex = 0; filePtrIndex < standardMoveFilePtrList.size(); filePtrIndex++) {
			standardMoveFilePtrArray[filePtrIndex] = standardMoveFilePtrList.get(filePtrIndex).longValue();
		}
		standardMoveFilePtrArray[standardMoveFilePtrList.size()] = Long.MAX_VALUE;
	}
	
	/**
	 * The list holds PieceMove but its elements come from getStandardMoves, so converting to
	 * StandardMove[] works; an empty book result returns early without generating legal moves.
	 */
	public StandardMove[] getCheckedStandardMoves(PiecePosition piecePosition, int sorE) throws IOException {
		List<PieceMove> checkedStandardMoveList = new ArrayList<PieceMove>();
		
		
		PieceMove[] standardMoveList = getStandardMoves(piecePosition);
		if (standardMoveList.length == 0) {
			return new StandardMove[0];
		}
		
		List<PieceMove> allLegalMoveList = Arrays.asList(PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE));
		
		for (PieceMove standardMove : standardMoveList) {
			if (allLegalMoveList.contains(standardMove)) {
				checkedStandardMoveList.add(standardMove);
			}
		}
		
		return checkedStandardMoveList.toArray(new StandardMove[0]);
	}
	
	/**
	 * Linear scan for the first index entry above the hash; the bucket is the one before it.
	 * Example: index [10, 50, MAX] and hash 30 stop at index 1, giving bucket 0, read from offset
	 * 0 up to the offset of the hash-50 entry. A hash below the first entry, or equal to
	 * Long.MAX_VALUE, leaves -1 and yields no moves.
	 */
	public StandardMove[] getStandardMoves(PiecePosition piecePosition) throws IOException {
		long hash = piecePosition.getHash();
		
		//該当する範囲(ハッシュ<定跡ファイル)を特定
		int hashIndex = -1;
		for (int index = 0; index < boardHashArray.length; index++) {
			if (hash < boardHashArray[index]) {
				// hash < 盤面のハッシュ値となるハッシュのインデックスの-1が指定した盤面のハッシュ値が含まれる区間(index<=hash<index+1)となる
				hashIndex = index - 1;
				break;
			}
		}
		
		if (hashIndex == -1) return new StandardMove[0];
		
		List<StandardMove> standardMoveList = new ArrayList<StandardMove>();
		try (DataInputStream standardMoveStream = new DataInputStream(new BufferedInputStream(Files.newInputStream(standardMovePath)))) {
			skipStreamExactly(standardMoveStream, standardMoveFilePtrArray[hashIndex]);
			
			long currentFilePtr = standardMoveFilePtrArray[hashIndex];
			
			// 決められた範囲内で盤面のハッシュ値を一つずつ正確に読み取っていく
			while (currentFilePtr < standardMoveFilePtrArray[hashIndex + 1]) {
				try {
					long currentHash = standardMoveStream.readLong();
					currentFilePtr += 8;
					if (hash == currentHash) {
						currentFilePtr += readStandardMove(standardMoveList, standardMoveStream, piecePosition);
						break;
					} else {
						// A null list makes readStandardMove only consume the record, keeping the
						// byte count in step.
						currentFilePtr += readStandardMove(null, standardMoveStream, piecePosition);
					}
				} catch (EOFException eof) {
					break;
				}
			}
		}

		return standardMoveList.toArray(new StandardMove[0]);
	}
	
	/**
	 * skipBytes may skip fewer bytes than asked, so this loops until the whole offset is consumed.
	 */
	private void skipStreamExactly(DataInputStream stream, long skipSize) throws IOException {
		long leftSkipSize = skipSize;
		
		while (leftSkipSize > 0) {
			if (leftSkipSize >= Integer.MAX_VALUE) {
				leftSkipSize -= stream.skipBytes(Integer.MAX_VALUE);
			} else {
				leftSkipSize -= stream.skipBytes((int)leftSkipSize);
			}
		}

	}
	
	/**
	 * Record layout after the hash: a short move count, then 11 bytes per move (three shorts, a
	 * promotion byte, a game count int). Returns bytes read, e.g. 3 moves give 2 + 33 = 35. The
	 * captured piece is taken from the current board at the destination square.
	 */
	private long readStandardMove(List<StandardMove> standardMoveList, DataInputStream standardMoveStream, PiecePosition piecePosition) throws IOException {
		long readSize = 0;
		
		short standardMoveNum = standardMoveStream.readShort(); readSize += 2;
		
		while (standardMoveNum > 0) {
			short from = standardMoveStream.readShort(); readSize += 2;
			short to = standardMoveStream.readShort(); readSize += 2;
			short piece = standardMoveStream.readShort(); readSize += 2;
			byte isPromote = standardMoveStream.readByte(); readSize += 1;
			int kifuNum = standardMoveStream.readInt(); readSize += 4;
			
			if (standardMoveList != null) standardMoveList.add(new StandardMove(from, to, piece, piecePosition.getBoard()[to], (isPromote == 1), kifuNum));
			
			standardMoveNum--;
		}			
		
		return readSize;
	}
}
