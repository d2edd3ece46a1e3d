/*
 * Professions an insect can hold; Queen.RegisterProf switches between them.
 */
package GreenTea;

/////////////////
//  РАБОТА
/////////////////
enum Work {
	NONE, SCOUT, PASSIVE_DEFENDER, ACTIVE_DEFENDER, WARRIOR, 
}
