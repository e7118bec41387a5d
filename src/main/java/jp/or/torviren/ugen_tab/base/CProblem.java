package jp.or.torviren.ugen_tab.base;

/*
Type	int     문제 종류 
step	int     문제 난이도 
tn	    int     테스트 번호 
no	    int     문제 번호 
ltime	int     제한시간(회수) 
diag_n	int     정답개수 
base_n	int     초기화 문제의 돌 개수 
title	char*   문제의 제목 
quest	char*   문제에 대한 문제 설명 
base	KStone* 문제 초기화 정보 
diagrams TResDiag*   문제 정답 정보 
*/

public class CProblem {
    public int _id;
    public int _type;      // 사활, 계가, 기타 
    public int _level;     // 난이도 
    public int _state;     // 풀었는지와 정답v,x 체크 
    public int _no;        // 일련번호 
    public int _ltime;     // 제한시간(회수) 
    
    public static class KStone { // 문제의 놓인 위치
        public int x;
        public int y;
        public int s;      // color
    } 
    
    public static class TDbProblem {
        public int type;
        public int level;   // 문제 난이도 
        public int tn;      // 테스트 번호 
        public int no;      // 문제 번호 
        public int ltime;   // 제한시간(회수) 
        public int diag_n;  // 정답개수 
        public int base_n;		// 초기화 문제의 돌 개수
        public String title;   // 문제의 제목 
        public String quest;   // 문제에 대한 문제 설명 		
        public String base;    // 문제 초기화 정보 	
        public String diagrams; // 문제 정답 정보 		
    }

    public static class TProblem {		// 문제집 문제
        public int type;
        public int level;   // 문제 난이도 
        public int tn;      // 테스트 번호 
        public int no;      // 문제 번호 
        public int ltime;   // 제한시간(회수) 
        public int diag_n;  // 정답개수 
        public int base_n;  // 초기화 문제의 돌 개수 
        public String title;   // 문제의 제목 
        public String quest;   // 문제에 대한 문제 설명
        
        public KStone[] base = new KStone[128];		// 초기화 문제의 돌정보 128kStone 객체 생성
        public TResDiag[] diagrams ;        
        public TProblem() {		
        	for (int i=0;i<128;i++)   base[i] = new KStone();
        	diagrams = new TResDiag[40];
        	for (int i=0;i<40;i++)    diagrams[i] = new TResDiag();
        }
    }

    public static class TResDiag {		// 정답 정보
        public int n;						// 정답의 개수
        public KStone[] diag = new KStone[100];		// 정답의 돌 정보 100개 객체 생성
        public int result;      // 승,부(0:정답, 1:실패)
        public String comment;  // 해답코멘트

        public TResDiag() {
        	for (int i=0;i<100;i++)   diag[i] = new KStone();
        }
    }
}
