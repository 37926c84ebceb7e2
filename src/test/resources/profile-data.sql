-- ann (MD5 of "secret") is in alpha, beta and gamma, all three in the project City (P1)
INSERT INTO UM_IMS_USER (ID, USERNAME, PWD, EMAIL, FAX, FIRSTNAME, LASTNAME, PHONE, MOBILEPHONE, ASSOCIATED_LOGIN,
  ASSOCIATED_PASSWORD) VALUES ('U1', 'ann', '5EBE2294ECD0E0F08EAB7690D2A6EE69', 'ann@city.at', '01-9', 'Ann',
  'Berg', '01-1', '0664-1', 'aberg', 'apw');
INSERT INTO UM_GROUP (ID, NAME, CLIENT_ID, APP_PROFILE_ID, COMPANY, CITY) VALUES
  ('G1', 'alpha', 'C1', 'AP1', 'Acme', NULL), ('G2', 'beta', 'C2', 'AP2', 'Bolt', 'Linz'),
  ('G3', 'gamma', 'C3', NULL, 'Acme', 'Graz');
INSERT INTO UM_GROUP_USER (GROUP_ID, USER_ID) VALUES ('G1', 'U1'), ('G2', 'U1'), ('G3', 'U1');
INSERT INTO UM_PROJECT (ID, NAME) VALUES ('P1', 'City'), ('P2', 'Lake');
INSERT INTO UM_GROUP_PROJECT (GROUP_ID, PROJECT_ID) VALUES ('G1', 'P1'), ('G2', 'P1'), ('G3', 'P1');
-- gamma has alpha's print profile and extents, and alpha's contact data plus a city
INSERT INTO UM_PROJECTCONFIG (PROJECT_ID, GROUP_ID, PRINTPROFILE_ID, SPATIALFILTER_ID, INITSPATIALFILTER_ID,
  MAPVIEW_ID) VALUES ('P1', 'G1', 'PP1', 'F1', 'F2', 'MV1'), ('P1', 'G2', 'PP2', 'F3', 'F4', 'MV2'),
  ('P1', 'G3', 'PP1', 'F1', 'F2', NULL);
INSERT INTO UM_FILTER (ID, NAME, MINX, MINY, MAXX, MAXY) VALUES ('F1', 'full', 0, 0, 100, 200),
  ('F2', 'start', 10, 20, 30, 40), ('F3', 'flat', 5, 7, 5, 9), ('F4', 'thin', 1, 7, 2, 7);
INSERT INTO UM_PRINTPROFILE (ID, NAME) VALUES ('PP1', 'Standard'), ('PP2', 'Large');
INSERT INTO UM_PROPERTY (PRINTPROFILE_ID, PROPERTY_KEY, PROPERTY_VALUE) VALUES ('PP1', 'ADDRESS', 'Main St 1'),
  ('PP1', 'MAPTITLE', 'City map'), ('PP1', 'PAPER', 'A4'), ('PP2', 'MAPTITLE', 'Big map');
INSERT INTO UM_MAPVIEW (ID, NAME, PROJECT_ID) VALUES ('MV1', 'Overview', 'P1'), ('MV2', 'Detail', 'P1'),
  ('MV3', 'Secret', 'P1'), ('MV4', 'Shore', 'P2');
INSERT INTO UM_MAPVIEW_PERMISSION (MAPVIEW_ID, GROUP_ID, RESTRICTION) VALUES ('MV2', 'G1', 1), ('MV2', 'G2', 0),
  ('MV3', 'G1', 1), ('MV3', 'G2', 1), ('MV4', 'G1', 1);
INSERT INTO UM_BASEMAPVIEW (ID, NAME, PROJECT_ID) VALUES ('BM1', 'Aerial', 'P1'), ('BM2', 'Topo', 'P1');
INSERT INTO UM_BASEMAPVIEW_PERMISSION (BASEMAP_ID, GROUP_ID, RESTRICTION) VALUES ('BM1', 'G2', 1),
  ('BM2', 'G1', 1), ('BM2', 'G3', 0);
-- T1 has no service, T2 belongs to S1, T3 to S2
INSERT INTO UM_TEMPLATE (ID, NAME, TEMPLATETYPE) VALUES ('T1', 'Parcel report', 'REPORT'),
  ('T2', 'Road sheet', 'PRINT'), ('T3', 'Water plan', 'PRINT');
INSERT INTO UM_TEMPLATE_SERVICE (TEMPLATE_ID, SERVICE_ID) VALUES ('T2', 'S1'), ('T3', 'S2');
INSERT INTO UM_TEMPLATE_PERMISSION (TEMPLATE_ID, GROUP_ID, DENYACCESS) VALUES ('T1', 'G1', 1), ('T1', 'G2', 0),
  ('T2', 'G2', 1), ('T3', 'G1', 1);
INSERT INTO UM_APP_APPLICATION (ID, NAME) VALUES ('A1', 'WebClient'), ('A2', 'Mobile');
-- R4 has R1's application and no flags, R5 an application that does not exist
INSERT INTO UM_APP_ROLE (ID, NAME, APP_ID) VALUES ('R1', 'viewer', 'A1'), ('R2', 'editor', 'A1'),
  ('R3', 'field', 'A2'), ('R4', 'reader', 'A1'), ('R5', 'ghost', 'A9');
INSERT INTO UM_APP_ACCESSFLAG (ID, NAME, DESCRIPTION, APP_ID) VALUES ('AF1', 'PRINT', 'may print', 'A1'),
  ('AF2', 'EDIT', 'may edit', 'A1'), ('AF3', 'SYNC', 'may sync', 'A2');
INSERT INTO UM_APP_ROLE_ACCESSFLAG (ROLE_ID, ACCESSFLAG_ID) VALUES ('R1', 'AF1'), ('R2', 'AF1'), ('R2', 'AF2'),
  ('R3', 'AF3');
INSERT INTO UM_APP_PROFILE (ID, NAME) VALUES ('AP1', 'Basic'), ('AP2', 'Advanced');
INSERT INTO UM_APP_PROFILE_ROLE (PROFILE_ID, ROLE_ID) VALUES ('AP1', 'R1'), ('AP1', 'R4'), ('AP1', 'R5'),
  ('AP2', 'R2'), ('AP2', 'R3');
