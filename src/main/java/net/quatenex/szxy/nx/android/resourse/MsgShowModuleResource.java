/*
 * Builds the icon-and-label module lists for the message menu of teachers and parents, and orders
 * them by a fixed position per module type. getTeaShow picks one role-specific builder from the
 * logged-in user's flags, and getParShow builds the parent list. Both pass their result to
 * sortModules, which stamps each module with a weight from a type-to-position map and sorts the
 * list in place by that weight.
 */
package net.quatenex.szxy.nx.android.resourse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.enums.ModuleType;

/**
 * 消息模块化布局的显示相关资源
 * 
 */
public class MsgShowModuleResource {

	/**
	 * 教师进入消息菜单页
	 */
	public static List<EtohShowModule> getTeaShow(LoginedUser loginedUser) {
		// Stays empty, and is returned empty, when the user's flags match none of the branches
		// below. An example is a user who is not a normal teacher and holds none of the four
		// charge roles.
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		// Branches are tested in order, so the normal-teacher flag wins over any other role flags.
		if (loginedUser.isNormalTeacher()) {// 普通教师
			list = getNormalTeaShow();
		} else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
				&& !loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher()) {// 校领导、年级组长
			list = getAdminGradeTeaShow();
		} else if (loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher()) {// 班主任
			// A class teacher who is also a school admin or grade leader lands here too, because
			// the branch above excludes class teachers.
			list = getClassTeaShow();
		} else if (!loginedUser.isSchoolAdmin() && !loginedUser.isGradeChargeTeacher()
				&& !loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {// 科任教师
			list = getCourseTeaShow();
		} else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
				&& !loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {// 校领导、年级组长+科任教师
			// Adding class charge to this role mix sends the user to the last branch instead.
			list = getAdminGradeCourseTeaShow();
		} else if (loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {// 班主任+科任教师
			// Class plus course charge lands here whatever the admin and grade flags are.
			list = getClassCourseTeaShow();
		}
		// Sorting runs after whichever builder matched, so a builder's add order only settles
		// ties.
		sortTeaModules(list);
		return list;
	}

	// 班主任+科任教师
	private static List<EtohShowModule> getClassCourseTeaShow() {
		// Each builder returns a fresh, modifiable ArrayList because sortModules reorders it in
		// place. Every module type these teacher builders add has an entry in the teacher position
		// map.
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(),
				ModuleType.MODULE_TSLY));
		list.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_NOTICE.toString(),
				ModuleType.MODULE_NOTICE));
		list.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBX.toString(),
				ModuleType.MODULE_RCBX));
		list.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_ACHIEVEMENT.toString(),
				ModuleType.MODULE_ACHIEVEMENT));
		return list;
	}

	// 校领导、年级组长+科任教师
	private static List<EtohShowModule> getAdminGradeCourseTeaShow() {
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(),
				ModuleType.MODULE_TSLY));
		list.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_NOTICE.toString(),
				ModuleType.MODULE_NOTICE));
		list.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBX.toString(),
				ModuleType.MODULE_RCBX));
		list.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_ACHIEVEMENT.toString(),
				ModuleType.MODULE_ACHIEVEMENT));
		return list;
	}

	// 科任教师
	private static List<EtohShowModule> getCourseTeaShow() {
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(),
				ModuleType.MODULE_TSLY));
		list.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBX.toString(),
				ModuleType.MODULE_RCBX));
		list.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_ACHIEVEMENT.toString(),
				ModuleType.MODULE_ACHIEVEMENT));
		return list;
	}

	// 班主任
	private static List<EtohShowModule> getClassTeaShow() {
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(),
				ModuleType.MODULE_TSLY));
		list.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_NOTICE.toString(),
				ModuleType.MODULE_NOTICE));
		list.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBX.toString(),
				ModuleType.MODULE_RCBX));
		list.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_ACHIEVEMENT.toString(),
				ModuleType.MODULE_ACHIEVEMENT));
		return list;
	}

	// 校领导、年级组长
	private static List<EtohShowModule> getAdminGradeTeaShow() {
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(),
				ModuleType.MODULE_TSLY));
		list.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_NOTICE.toString(),
				ModuleType.MODULE_NOTICE));
		return list;
	}

	// 普通教师
	private static List<EtohShowModule> getNormalTeaShow() {
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(),
				ModuleType.MODULE_TSLY));
		return list;
	}

	/**
	 * Gives the three parent modules weights 3, 4 and 5, taken from the parent position map.
	 */
	public static List<EtohShowModule> getParShow() {
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		list.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_NOTICE.toString(),
				ModuleType.MODULE_NOTICE));
		list.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.MODULE_HOMEWORK.toString(),
				ModuleType.MODULE_HOMEWORK));
		list.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBX.toString(),
				ModuleType.MODULE_RCBX));
		sortParModules(list);
		return list;
	}

	/**
	 * Keys are ModuleType values and map values are display positions, with lower positions sorted
	 * first. A new map is built on every call.
	 */
	public static Map<Integer, Integer> getTeaModulePosition2ModuleType() {
		Map<Integer, Integer> teaModulePosition2ModuleType = new HashMap<Integer, Integer>();
		teaModulePosition2ModuleType.put(ModuleType.MODULE_JZHF.getValue(), 1);
		teaModulePosition2ModuleType.put(ModuleType.MODULE_TSLY.getValue(), 2);
		teaModulePosition2ModuleType.put(ModuleType.MODULE_NOTICE.getValue(), 3);
		teaModulePosition2ModuleType.put(ModuleType.MODULE_HOMEWORK.getValue(), 4);
		teaModulePosition2ModuleType.put(ModuleType.MODULE_RCBX.getValue(), 5);
		teaModulePosition2ModuleType.put(ModuleType.MODULE_ACHIEVEMENT.getValue(), 6);
		return teaModulePosition2ModuleType;
	}

	/**
	 * Uses the same positions as the teacher map for its three types, so modules shared by both
	 * roles keep the same relative order.
	 */
	public static Map<Integer, Integer> getParModulePosition2ModuleType() {
		Map<Integer, Integer> parModulePosition2ModuleType = new HashMap<Integer, Integer>();
		parModulePosition2ModuleType.put(ModuleType.MODULE_NOTICE.getValue(), 3);
		parModulePosition2ModuleType.put(ModuleType.MODULE_HOMEWORK.getValue(), 4);
		parModulePosition2ModuleType.put(ModuleType.MODULE_RCBX.getValue(), 5);
		return parModulePosition2ModuleType;
	}

	public static void sortTeaModules(List<EtohShowModule> etohShowModules) {
		sortModules(etohShowModules, getTeaModulePosition2ModuleType());
	}

	public static void sortParModules(List<EtohShowModule> etohShowModules) {
		sortModules(etohShowModules, getParModulePosition2ModuleType());
	}

	/**
	 * Changes both the list order and each module's weight field, so the list must be modifiable
	 * and the weight change is seen by anything else holding these modules.
	 */
	public static void sortModules(List<EtohShowModule> etohShowModules, Map<Integer, Integer> moduleTypePosition) {
		for (int i = 0; i < etohShowModules.size(); i++) {
			EtohShowModule etohShowModule = etohShowModules.get(i);
			// The lookup is by the module's ModuleType value; for example, an RCBX module looked
			// up in the teacher map gets weight 5.
			Integer weight = moduleTypePosition.get(etohShowModule.getAppItemModuleType().getValue());
			etohShowModule.setWeight(weight);
		}
		// Collections.sort is stable, so equal weights keep the builder's order. For example, a
		// teacher list of TSLY, NOTICE, RCBX, ACHIEVEMENT gets weights 2, 3, 5, 6 and stays in
		// that order.
		Collections.sort(etohShowModules, new Comparator<EtohShowModule>() {
			@Override
			public int compare(EtohShowModule lhs, EtohShowModule rhs) {
				if (lhs.getWeight() < rhs.getWeight()) {
					return -1;
				} else if (lhs.getWeight() == rhs.getWeight()) {
					return 0;
				} else {
					return 1;
				}
			}
		});
	}

}
