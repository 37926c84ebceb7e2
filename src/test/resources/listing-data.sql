-- ListingTest / LoginAccountTest: alice (secret, md5) in editors and viewers (viewers' parent: staff),
-- bob (bobpw, sha1 with salt s4lt) in guests, carol (secret) in no group.
INSERT INTO UM_IMS_USER (ID, USERNAME, PWD, PWDSALT, INFO, PWD_TIMESTAMP) VALUES
  ('U1', 'alice', '5EBE2294ECD0E0F08EAB7690D2A6EE69', NULL, 'Alice info', 1500000000),
  ('U2', 'bob', 'EFE5CF5F3DBBDF40A508EFB09D74CAADEDC5A502', 's4lt', NULL, NULL),
  ('U3', 'carol', '5EBE2294ECD0E0F08EAB7690D2A6EE69', NULL, NULL, NULL);
INSERT INTO UM_GROUP (ID, NAME, DESCRIPTION, PARENT_ID, CLIENT_ID) VALUES
  ('G1', 'editors', 'Edit team', NULL, 'C1'),
  ('G2', 'viewers', 'View team', 'G4', 'C2'),
  ('G3', 'guests', NULL, NULL, NULL),
  ('G4', 'staff', NULL, NULL, NULL);
INSERT INTO UM_GROUP_USER (GROUP_ID, USER_ID) VALUES ('G1', 'U1'), ('G2', 'U1'), ('G3', 'U2');
INSERT INTO UM_PROJECT (ID, NAME, DESCRIPTION, PROJECTCONFIGLOCATION) VALUES
  ('P1', 'Roads', 'Road network', '/cfg/roads.xml'),
  ('P2', 'Water', 'Water supply', '/cfg/water.xml'),
  ('P3', 'Parcels', NULL, NULL),
  ('P4', 'Secret', NULL, NULL);
INSERT INTO UM_GROUP_PROJECT (GROUP_ID, PROJECT_ID) VALUES
  ('G1', 'P1'), ('G2', 'P1'), ('G2', 'P2'), ('G4', 'P3'), ('G3', 'P4');
-- where clauses of layer '3' of CityMap: F1 and F2 only
INSERT INTO UM_SERVICE (ID, NAME) VALUES ('S1', 'CityMap'), ('S2', 'Other');
INSERT INTO UM_LAYER (ID, LAYERNDX, NAME, SERVICE_ID) VALUES
  ('L1', '3', 'Parcels', 'S1'), ('L2', '4', 'Roads', 'S1'), ('L3', '3', 'Parcels', 'S2');
INSERT INTO UM_FILTER (ID, NAME, FILTERTYPE, WHEREFILTER) VALUES
  ('F1', 'own', 'Q', 'OWNER = 1'), ('F2', 'big', 'Q', ' AREA > 5 '), ('F3', 'spatial', 'S', 'S_FILTER'),
  ('F4', 'noquery', 'Q', 'NOQUERY'), ('F5', 'otherlayer', 'Q', 'LAYER4'), ('F6', 'otherservice', 'Q', 'OTHER'),
  ('F7', 'blank', 'Q', '  ');
INSERT INTO UM_LAYER_PERMISSION (LAYER_ID, GROUP_ID, FILTER_ID, CANVIEW, CANQUERYATTR) VALUES
  ('L1', 'G1', 'F1', 1, 1), ('L1', 'G2', 'F2', 1, 1), ('L1', 'G3', 'F3', 1, 1), ('L1', 'G4', 'F4', 1, 0),
  ('L2', 'G1', 'F5', 1, 1), ('L3', 'G1', 'F6', 1, 1), ('L1', 'G3', 'F7', 1, 1);
