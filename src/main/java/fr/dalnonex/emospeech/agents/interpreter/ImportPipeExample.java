package fr.dalnonex.emospeech.agents.interpreter;

import cc.mallet.pipe.CharSequence2TokenSequence;
import cc.mallet.pipe.FeatureSequence2FeatureVector;
import cc.mallet.pipe.Input2CharSequence;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Target2Label;
import cc.mallet.pipe.TokenSequence2FeatureSequence;
import cc.mallet.pipe.TokenSequenceLowercase;
import cc.mallet.pipe.iterator.FileIterator;
import cc.mallet.types.InstanceList;

import java.io.File;
import java.util.ArrayList;

/**
 * Example training data: a folder holding one sub-folder a label, each of its text files one
 * instance. The pipe also takes a raw string, so the list's classifier labels new sentences.
 */
public class ImportPipeExample {

	private Pipe pipe;

	public ImportPipeExample() {
		ArrayList<Pipe> pipes = new ArrayList<Pipe>();
		// A File input is read as UTF-8 text; a String input passes through unchanged.
		pipes.add(new Input2CharSequence("UTF-8"));
		pipes.add(new CharSequence2TokenSequence("\\S+"));
		pipes.add(new TokenSequenceLowercase());
		pipes.add(new TokenSequence2FeatureSequence());
		pipes.add(new Target2Label());
		pipes.add(new FeatureSequence2FeatureVector());
		pipe = new SerialPipes(pipes);
	}

	public InstanceList readDirectories1(File directory) {
		InstanceList instances = new InstanceList(pipe);
		// LAST_DIRECTORY makes each file's label the name of its parent folder. The null filter
		// takes every file.
		instances.addThruPipe(new FileIterator(new File[] { directory }, null, FileIterator.LAST_DIRECTORY));
		return instances;
	}
}
