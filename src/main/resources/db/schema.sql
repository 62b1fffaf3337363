-- The emospeech database for MariaDB, written by hand: latin1 tables (the code stores the UTF-8
-- bytes of its text as Latin-1 chars, with characterEncoding=latin1), INT ids and no foreign keys
-- (DialogueMgr deletes rows in an order they would refuse). Loading it drops and recreates every
-- table, then adds the users the code expects: 1 the wizard, 2 the system, 6 the QA system.
SET NAMES latin1;
SET default_storage_engine = InnoDB;
ALTER DATABASE CHARACTER SET latin1 COLLATE latin1_swedish_ci;

DROP TABLE IF EXISTS speaker, employee, user, goal, dialconf, dialgoal, keywdgoal, dialogue, timeline,
  utterance, linkedutter, utterdgoal, testset, lemma, lexiunit, postag, word, paraphrase, parword,
  sysutterance, sysword, syswordtmp, dialtfidf, dialtfsword, synset, synsetdicts, lefff, stopwords,
  dialexpe, dialexpef1, inputtrace, unknownword, unknownpar, illformed, illformedpar, otherword,
  otherwordpar, swbyexp, swbyexppar, unknownbyexp, unknownparbyexp, dialtfbyexp, unkwrdinput,
  testItem, testItemDAct;

CREATE TABLE speaker (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) UNIQUE, sex CHAR(1), type CHAR(1));
CREATE TABLE employee (id INT PRIMARY KEY, position VARCHAR(255));
CREATE TABLE user (id INT AUTO_INCREMENT PRIMARY KEY, login VARCHAR(255), password VARCHAR(512));
CREATE TABLE goal (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255), description VARCHAR(1024));
CREATE TABLE dialconf (id INT AUTO_INCREMENT PRIMARY KEY, arteid VARCHAR(255) UNIQUE, plantype VARCHAR(255),
  sysspkid INT, usrspkid INT);
CREATE TABLE dialgoal (id INT AUTO_INCREMENT PRIMARY KEY, arteid VARCHAR(255), ismand TINYINT(1),
  dialconfid INT NOT NULL, goalid INT NOT NULL, UNIQUE (dialconfid, goalid));
CREATE TABLE keywdgoal (id INT AUTO_INCREMENT PRIMARY KEY, dialgoalid INT NOT NULL, lexiunitid INT NOT NULL,
  UNIQUE (dialgoalid, lexiunitid));

CREATE TABLE dialogue (id INT AUTO_INCREMENT PRIMARY KEY, dialconfid INT NOT NULL, wizardid INT NOT NULL, recdate DATETIME);
CREATE TABLE timeline (id INT AUTO_INCREMENT PRIMARY KEY, dialoid INT NOT NULL, corpusid VARCHAR(255),
  absolute VARCHAR(255), UNIQUE (dialoid, corpusid));
CREATE TABLE utterance (id INT AUTO_INCREMENT PRIMARY KEY, corpusid VARCHAR(255), move VARCHAR(255), dialoid INT,
  speakerid INT, startid INT, endid INT);
CREATE TABLE linkedutter (id INT AUTO_INCREMENT PRIMARY KEY, usruttid INT, sysuttid INT, direction VARCHAR(255),
  usrmove VARCHAR(255), sysmove VARCHAR(255), UNIQUE (usruttid, sysuttid));
CREATE TABLE utterdgoal (id INT AUTO_INCREMENT PRIMARY KEY, dialgoalid INT NOT NULL, utterid INT NOT NULL,
  UNIQUE (dialgoalid, utterid));
CREATE TABLE testset (id INT AUTO_INCREMENT PRIMARY KEY, utterid INT UNIQUE, usrmove VARCHAR(255), sysmove VARCHAR(255));

CREATE TABLE lemma (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) UNIQUE);
CREATE TABLE lexiunit (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255), lemmaid INT);
CREATE TABLE postag (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE word (id INT AUTO_INCREMENT PRIMARY KEY, position INT, lexiunitid INT, postagid INT, utterid INT);
CREATE TABLE paraphrase (id INT AUTO_INCREMENT PRIMARY KEY, phrase VARCHAR(1000), utterid INT, lang VARCHAR(20),
  UNIQUE (phrase, utterid, lang));
CREATE TABLE parword (id INT AUTO_INCREMENT PRIMARY KEY, position INT, lexiunitid INT, postagid INT, paraphid INT);
CREATE TABLE sysutterance (id INT AUTO_INCREMENT PRIMARY KEY, dialgoalid INT, move VARCHAR(255), UNIQUE (dialgoalid, move));
CREATE TABLE sysword (id INT AUTO_INCREMENT PRIMARY KEY, position INT, lexiunitid INT, postagid INT, utterid INT);
CREATE TABLE syswordtmp (id INT AUTO_INCREMENT PRIMARY KEY, position INT, lexiunitid INT, postagid INT, utterid INT);

CREATE TABLE dialtfidf (id INT AUTO_INCREMENT PRIMARY KEY, dialconfid INT, lexiunitid INT, UNIQUE (dialconfid, lexiunitid));
CREATE TABLE dialtfsword (id INT AUTO_INCREMENT PRIMARY KEY, dialconfid INT, lexiunitid INT, UNIQUE (dialconfid, lexiunitid));
CREATE TABLE synset (id INT AUTO_INCREMENT PRIMARY KEY, source VARCHAR(255), sourcepos VARCHAR(50), target VARCHAR(255),
  targetpos VARCHAR(50), UNIQUE (source, sourcepos, target, targetpos));
CREATE TABLE synsetdicts (id INT AUTO_INCREMENT PRIMARY KEY, source VARCHAR(255), target VARCHAR(255), UNIQUE (source, target));
CREATE TABLE lefff (id INT AUTO_INCREMENT PRIMARY KEY, word VARCHAR(255), pos VARCHAR(50), UNIQUE (word, pos));
CREATE TABLE stopwords (word VARCHAR(255));

CREATE TABLE dialexpe (id INT AUTO_INCREMENT PRIMARY KEY, expdate DATETIME, dialconfid INT NOT NULL, systemid INT NOT NULL,
  method VARCHAR(255), experiment VARCHAR(255), accuracy DOUBLE NOT NULL DEFAULT 0,
  UNIQUE (expdate, dialconfid, systemid, method, experiment));
CREATE TABLE dialexpef1 (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, move VARCHAR(255), prec DOUBLE, rec DOUBLE,
  f1 DOUBLE, UNIQUE (dialexpeid, move));
CREATE TABLE inputtrace (id INT AUTO_INCREMENT PRIMARY KEY, original TEXT, solved TEXT, predmove VARCHAR(255),
  goldmove VARCHAR(255), origtype CHAR(1), origId INT, dialexpeid INT, UNIQUE (dialexpeid, origtype, origId));
CREATE TABLE unknownword (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE unknownpar (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE illformed (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE illformedpar (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE otherword (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE otherwordpar (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE swbyexp (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE swbyexppar (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE unknownbyexp (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE unknownparbyexp (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, wordid INT, UNIQUE (wordid, dialexpeid));
CREATE TABLE dialtfbyexp (id INT AUTO_INCREMENT PRIMARY KEY, dialexpeid INT, lexiunitid INT, UNIQUE (lexiunitid, dialexpeid));
CREATE TABLE unkwrdinput (id INT AUTO_INCREMENT PRIMARY KEY, inputtraceid INT, unknownluid INT);

CREATE TABLE testItem (testItem_id INT AUTO_INCREMENT PRIMARY KEY, teachingGoal_id INT, exerciseType_id INT,
  trainingItem_cod INT, query TEXT, expected_answer TEXT);
CREATE TABLE testItemDAct (testItem_Id INT PRIMARY KEY, dialog_act VARCHAR(255));

INSERT INTO user (id, login) VALUES (1, 'wizard'), (2, 'system'), (6, 'qasystem');
