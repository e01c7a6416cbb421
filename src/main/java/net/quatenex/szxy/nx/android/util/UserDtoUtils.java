/*
 * Copies the school and class names and IDs from a UserDto onto a LoginedUser.
 */
package net.quatenex.szxy.nx.android.util;

import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.UserDto;

public abstract class UserDtoUtils {

	/**
	 * 对当前登录_最后一次登录的的账户的一些信息做更新
	 * 
	 * @param loginedUser
	 * @param userDto
	 */
	public static void updateLoginedUserByUserDto(LoginedUser loginedUser,
			UserDto userDto) {
		String schoolName = userDto.getSchoolName();
		String schoolId = userDto.getSchoolId();
		String classId = userDto.getClassId();
		String className = userDto.getClassName();

		// Each field is copied only when non-empty, so a blank value in the DTO keeps what the
		// logged-in user already holds instead of wiping it.
		if (!Validators.isEmpty(schoolName)) {
			loginedUser.setSchoolName(schoolName);
		}

		if (!Validators.isEmpty(schoolId)) {
			loginedUser.setSchoolId(schoolId);
		}

		if (!Validators.isEmpty(classId)) {
			loginedUser.setClassId(classId);
		}

		if (!Validators.isEmpty(className)) {
			loginedUser.setClassName(className);
		}

	}

}
