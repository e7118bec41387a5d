package jp.or.torviren.ugen_tab.analysis;

/**
 * Position estimate read by CBoard.doAnalysis. Per point of val[1..size][1..size]: positive for
 * black, negative for white; 3 territory, 2 thickness (strong influence), 1 weak influence, 0 for
 * stones and neutral points. Dead stones are not detected.
 */
public class CNowState {
	/**
	 * Board given by CBoard: 'B' black, 'W' white, anything else empty.
	 */
	public static class BB_Type {
		public char val[][] = new char[20][20];
	}

	public static class SB_Type {
		public int val[][] = new int[20][20];
	}

	/**
	 * Influence at or above this counts as thickness (2), below it as weak influence (1).
	 */
	static final int THICK = 8;

	int _size = 19;
	int _rst[][] = new int[20][20];

	public void Set_Now_Size(byte size) {
		_size = size;
	}

	public void Eval_Init() {
		_rst = new int[20][20];
	}

	static int side(char c) {
		if(c == 'B') return 1;
		if(c == 'W') return -1;
		return 0;
	}

	/**
	 * Whose turn it is and the last argument do not change the estimate.
	 */
	public void Set_Now_State(BB_Type board, char turn, byte mode) {
		int n = _size;
		// Each stone adds 5 - d to the points within distance d <= 4 (Manhattan), with its sign.
		int inf[][] = new int[20][20];
		for(int y=1; y<=n; y++) for(int x=1; x<=n; x++) {
			int s = side(board.val[y][x]);
			if(s == 0) continue;
			for(int dy=-4; dy<=4; dy++) for(int dx=-4; dx<=4; dx++) {
				int d = Math.abs(dy) + Math.abs(dx);
				int ny = y + dy, nx = x + dx;
				if(d > 4 || ny < 1 || ny > n || nx < 1 || nx > n) continue;
				inf[ny][nx] += s * (5 - d);
			}
		}
		// Flood fill of the empty regions, noting which colours border each one.
		boolean seen[][] = new boolean[20][20];
		int qy[] = new int[400], qx[] = new int[400];
		int dys[] = {-1, 1, 0, 0}, dxs[] = {0, 0, -1, 1};
		for(int y=1; y<=n; y++) for(int x=1; x<=n; x++) {
			if(seen[y][x] || side(board.val[y][x]) != 0) continue;
			// border: 1 black, 2 white, 3 both. reach: the signs of influence met in the region.
			int len = 0, border = 0, reach = 0;
			qy[len] = y; qx[len] = x; len++;
			seen[y][x] = true;
			for(int k=0; k<len; k++) {
				int v = inf[qy[k]][qx[k]];
				reach |= (v > 0) ? 1 : (v < 0) ? 2 : 4;
				for(int m=0; m<4; m++) {
					int ny = qy[k] + dys[m], nx = qx[k] + dxs[m];
					if(ny < 1 || ny > n || nx < 1 || nx > n) continue;
					int s = side(board.val[ny][nx]);
					if(s > 0) border |= 1;
					else if(s < 0) border |= 2;
					else if(!seen[ny][nx]) {
						seen[ny][nx] = true;
						qy[len] = ny; qx[len] = nx; len++;
					}
				}
			}
			// Territory: bordered by one colour only and every point under that colour's
			// influence. An open side of the board (points out of reach) is judged by influence.
			boolean own = (border == 1 || border == 2) && reach == border;
			for(int k=0; k<len; k++) {
				int py = qy[k], px = qx[k];
				int v = inf[py][px];
				if(own)
					_rst[py][px] = (border == 1) ? 3 : -3;
				else if(v != 0)
					_rst[py][px] = (Math.abs(v) >= THICK ? 2 : 1) * (v > 0 ? 1 : -1);
				else
					_rst[py][px] = 0;
			}
		}
	}

	public void GetAnalysisResult(SB_Type rst) {
		for(int y=1; y<=_size; y++)
			for(int x=1; x<=_size; x++)
				rst.val[y][x] = _rst[y][x];
	}
}
