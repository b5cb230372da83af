CREATE TABLE live_area (id INTEGER PRIMARY KEY, name TEXT NOT NULL, level INTEGER NOT NULL, parent_id INTEGER NOT NULL DEFAULT 0);
INSERT INTO live_area (id, name, level, parent_id) VALUES (1, '北京', 1, 0);
INSERT INTO live_area (id, name, level, parent_id) VALUES (2, '上海', 1, 0);
INSERT INTO live_area (id, name, level, parent_id) VALUES (3, '广东', 1, 0);
INSERT INTO live_area (id, name, level, parent_id) VALUES (101, '北京', 2, 1);
INSERT INTO live_area (id, name, level, parent_id) VALUES (201, '上海', 2, 2);
INSERT INTO live_area (id, name, level, parent_id) VALUES (301, '广州', 2, 3);
INSERT INTO live_area (id, name, level, parent_id) VALUES (302, '深圳', 2, 3);
