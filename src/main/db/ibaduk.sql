-- Source of res/raw/ibaduk_db.zip (build.sh makes the zip). Column order is the order that "select *" reads.
CREATE TABLE t_gibo (ID INTEGER PRIMARY KEY, TE TEXT, RD TEXT, PC TEXT, TM TEXT, LT TEXT, LC TEXT, KO TEXT, RE TEXT,
  PB TEXT, BR TEXT, PW TEXT, WR TEXT, GK TEXT, TC TEXT, GIBO TEXT, board_type INTEGER, handi INTEGER);

CREATE TABLE t_problems (id INTEGER PRIMARY KEY, p_tn INTEGER, p_no INTEGER, title TEXT, p_ltime INTEGER,
  p_level INTEGER, p_type INTEGER, quest TEXT, base_n INTEGER, base TEXT, diag_n INTEGER, diagrams TEXT);

CREATE TABLE t_chatwords (id INTEGER PRIMARY KEY, step INTEGER, type INTEGER, text TEXT);

-- Lobby (step 0) and in-game (step 1) phrases; system lines (step 9) keyed by the server's message code.
INSERT INTO t_chatwords (id, step, type, text) VALUES
  (1, 0, 0, 'こんにちは'), (2, 0, 0, 'よろしくお願いします'), (3, 0, 0, '一局いかがですか'), (4, 0, 0, 'またね'),
  (11, 1, 0, 'お願いします'), (12, 1, 0, 'ありがとうございました'), (13, 1, 0, '負けました'), (14, 1, 0, 'もう一局どうですか'),
  (901, 9, 0, 'さんが入室しました'), (902, 9, 0, 'さんが退室しました'), (903, 9, 0, 'さんが対局を始めました'),
  (904, 9, 0, 'さんが対局を終えました');

-- Problems on the lower right of a 19-line board (columns e..s, rows g..s), shown on 13 lines.
-- base: code[xy]... (1 black, 2 white, 65/66 the letters A/B on empty points). diagrams: per line n, n moves, result (0 wrong), a comment.
INSERT INTO t_problems (id, p_tn, p_no, title, p_ltime, p_level, p_type, quest, base_n, base, diag_n, diagrams)
WITH RECURSIVE lv(l) AS (SELECT 0 UNION ALL SELECT l + 1 FROM lv WHERE l < 6)
SELECT l * 2 + 1, 0, 1, '取る 1', 0, l, 0, '黒番。AとBのどちらで白石を取れますか。', 5, '2[ss]1[rs]1[qr]65[sr]66[rr]', 2,
  '1' || char(13, 10) || 'B[sr]' || char(13, 10) || '1' || char(13, 10) || '正解。白石を取りました。' || char(13, 10) ||
  '2' || char(13, 10) || 'B[rr]' || char(13, 10) || 'W[sr]' || char(13, 10) || '0' || char(13, 10) || '白につながれました。' || char(13, 10)
FROM lv
UNION ALL
SELECT l * 2 + 2, 0, 2, '取る 2', 0, l, 0, '黒番。白二子を取ってください。', 4, '2[rr]1[qr]1[rs]1[sq]', 2,
  '3' || char(13, 10) || 'B[rq]' || char(13, 10) || 'W[sr]' || char(13, 10) || 'B[ss]' || char(13, 10) || '1' || char(13, 10) ||
  '正解。二子を取りました。' || char(13, 10) ||
  '2' || char(13, 10) || 'B[sr]' || char(13, 10) || 'W[rq]' || char(13, 10) || '0' || char(13, 10) || '白に逃げられました。' || char(13, 10)
FROM lv;
