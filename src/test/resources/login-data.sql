-- alice, o'brien: MD5 of "secret"; bob: SHA1 of salt "NaCl" + "secret"; dave: MD5 of "secret" in lower case hex
INSERT INTO UM_IMS_USER (ID, USERNAME, PWD, PWDSALT) VALUES
  ('U1', 'alice', '5EBE2294ECD0E0F08EAB7690D2A6EE69', NULL),
  ('U2', 'bob', 'A8F8C29293990FEC55FA166D2B15FE348383065E', 'NaCl'),
  ('U3', 'o''brien', '5EBE2294ECD0E0F08EAB7690D2A6EE69', NULL),
  ('U4', 'dave', '5ebe2294ecd0e0f08eab7690d2a6ee69', NULL);
INSERT INTO UM_GROUP (ID, NAME, PARENT_ID) VALUES ('G1', 'editors', 'G2'), ('G2', 'viewers', NULL), ('G3', 'admins', NULL);
INSERT INTO UM_PROJECT (ID, NAME) VALUES ('P1', 'Roads'), ('P2', 'Parks'), ('P3', 'Water');
INSERT INTO UM_GROUP_PROJECT (GROUP_ID, PROJECT_ID) VALUES ('G1', 'P1'), ('G2', 'P2'), ('G3', 'P3');
