-- alice (MD5 of "secret") is an editor and a viewer in Roads (P1) and a guest in Parks (P2), bob only an editor;
-- planners, the editors' parent group, has no direct members
INSERT INTO UM_IMS_USER (ID, USERNAME, PWD) VALUES ('U1', 'alice', '5EBE2294ECD0E0F08EAB7690D2A6EE69'),
  ('U2', 'bob', '5EBE2294ECD0E0F08EAB7690D2A6EE69');
INSERT INTO UM_GROUP (ID, NAME) VALUES ('G4', 'planners');
INSERT INTO UM_GROUP (ID, NAME, PARENT_ID) VALUES ('G1', 'editors', 'G4'), ('G2', 'viewers', NULL), ('G3', 'guests', NULL);
INSERT INTO UM_GROUP_USER (GROUP_ID, USER_ID) VALUES ('G1', 'U1'), ('G2', 'U1'), ('G3', 'U1'), ('G1', 'U2');
INSERT INTO UM_PROJECT (ID, NAME) VALUES ('P1', 'Roads'), ('P2', 'Parks'), ('P3', 'Water');
INSERT INTO UM_GROUP_PROJECT (GROUP_ID, PROJECT_ID) VALUES ('G1', 'P1'), ('G2', 'P1'), ('G3', 'P2');
INSERT INTO UM_FILTER (ID, NAME, FILTERTYPE, WHEREFILTER) VALUES
  ('F1', 'type A', 'Q', 'ROADTYPE = ''A'''), ('F2', 'type B', 'Q', 'ROADTYPE = ''B'''),
  ('F3', 'wide', 'Q', 'LANES > 2'), ('F4', 'own', 'Q', 'OWNER = 1'), ('F5', 'other', 'Q', 'OWNER = 2');
-- services: S2 is denied to editors only, S3 to editors with no word from viewers; S4 is filtered for editors only
INSERT INTO UM_SERVICE (ID, NAME) VALUES ('S1', 'roads_map'), ('S2', 'parcels_map'), ('S3', 'secret_map'),
  ('S4', 'ortho_map');
INSERT INTO UM_PROJECT_SERVICE (PROJECT_ID, SERVICE_ID) VALUES ('P1', 'S1'), ('P1', 'S2'), ('P1', 'S3'), ('P1', 'S4');
INSERT INTO UM_MAP_PERMISSION (SERVICE_ID, GROUP_ID, FILTER_ID, RESTRICTION) VALUES
  ('S1', 'G1', 'F1', 0), ('S1', 'G2', 'F2', 0), ('S2', 'G1', NULL, 1), ('S2', 'G2', NULL, 0), ('S3', 'G1', NULL, 1),
  ('S4', 'G1', 'F4', 0), ('S4', 'G2', NULL, 0);
-- layers: editors and viewers hold complementary rights on Streets
INSERT INTO UM_LAYER (ID, LAYERNDX, NAME, SERVICE_ID, ISFILTERLAYER) VALUES
  ('L1', '0', 'Streets', 'S1', 0), ('L2', '1', 'Bridges', 'S1', 0), ('L3', '0', 'Lots', 'S2', 0);
INSERT INTO UM_LAYER_PERMISSION (LAYER_ID, GROUP_ID, FILTER_ID, CANVIEW, CANQUERYATTR, CANSELECTSPATIAL,
  CANEDITGEOMETRY, CANEDIT, CANCREATE, CANDELETE, CANQUERYINFO) VALUES
  ('L1', 'G1', 'F3', 1, 0, 1, 0, 1, 0, 1, 0),
  ('L1', 'G2', NULL, 0, 1, 0, 1, 0, 1, 0, 0),
  ('L2', 'G2', NULL, 1, 0, 0, 0, 0, 0, 0, 0),
  ('L3', 'G1', NULL, 1, 1, 0, 0, 0, 0, 0, 0);
INSERT INTO UM_DATASOURCE (ID, FILENAME, DATASOURCETYPE) VALUES ('D1', 'roads.mdb', 'J'), ('D2', 'other.mdb', 'J');
INSERT INTO UM_TABLE (ID, NAME, DATASOURCE_ID) VALUES ('T1', 'ADDRESSES', 'D1'), ('T2', 'OWNERS', 'D1'), ('T3', 'PARCELS', 'D2');
INSERT INTO UM_TABLE_PERMISSION (TABLE_ID, GROUP_ID, FILTER_ID, CANQUERYATTR) VALUES
  ('T1', 'G1', 'F4', 0), ('T1', 'G2', 'F5', 1), ('T2', 'G1', NULL, 0), ('T3', 'G1', NULL, 1);
-- BRIDGES is a table of viewers only
INSERT INTO UM_TABLE (ID, NAME, DATASOURCE_ID) VALUES ('T4', 'BRIDGES', 'D1');
INSERT INTO UM_TABLE_PERMISSION (TABLE_ID, GROUP_ID, FILTER_ID, CANQUERYATTR) VALUES ('T4', 'G2', NULL, 1);
