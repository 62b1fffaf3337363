package fr.dalnonex.emospeech.domain;

public class TestingPlan {
	private ESDomain esDomainCell = new ESDomain();

	/**
	 * The steps run in order: init, then tasks, then attributes, then the consistency check.
	 */
	public void init() {

		esDomainCell.init(null);

		// 1. initialization of tasks
		esDomainCell.initializeTasks();

		// 2. initialization of attributes
		esDomainCell.initializeAttributes();

		// 3. checking the domain consistency
		esDomainCell.checkDomainConsistency();

	}

}
