#!/bin/sh
# Puts the inputs of jobs 15 and 16 where the code reads them, in fixed folders under /home (README).
set -e
cd "$(dirname "$0")"
home=development/emospeech/analysis
mkdir -p /home/esuser/$home /home/jdoe/$home/lexicon /home/user/$home/RI /home/exampleuser/$home \
	/home/devuser/development/emospeech/mdkDM/db/data
cp -r lexicon synonyms /home/esuser/$home/
cp lexicon/wolf-0.1.5.xml lexicon/wolf-0.1.5.dtd /home/jdoe/$home/lexicon/
cp synonyms/synsetPOS.sql /home/devuser/development/emospeech/mdkDM/db/data/
# ParaphraseMgr writes the random-indexing corpora as user; ESSemanticSpace and UtteranceFeatures
# read them as exampleuser and esuser.
ln -sfn /home/user/$home/RI /home/exampleuser/$home/RI
ln -sfn /home/user/$home/RI /home/esuser/$home/RI
