/*
 * Base lifecycle: new discoveries start UNSEQURE, and a defenceless base becomes CAPTURED.
 */
package GreenTea;

enum BaseState {
	UNSEQURE,
	NORMAL,
	ATACKED,
	CAPTURED;
}
