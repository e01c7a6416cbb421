-- Schema of the app's database "szxy" (DBHelper.init(21, "szxy", ctx) runs this file when the
-- database is created and again on upgrade, so every statement can run twice).
-- Tables and columns are the ones the DAOs in db/ read and write.

-- Site configuration per edition (WebsiteConfigDaoAdapter); the edition name is the region_id key.
CREATE TABLE IF NOT EXISTS website_config (
	region_id TEXT,
	region_name TEXT,
	passport_url TEXT,
	verify_key TEXT,
	server_id INTEGER,
	etoh_url TEXT,
	office_url TEXT,
	weixin_server_url TEXT
);

-- Edition "test1" (ApplicationConfigHelper.getCustomEdition()): the stand-in servers on this machine.
INSERT INTO website_config (region_id, region_name, passport_url, verify_key, server_id, etoh_url, office_url, weixin_server_url)
	SELECT 'test1', '宁夏', 'http://127.0.0.1:18080/passport', 'standin-key', 1, 'http://127.0.0.1:18080',
		'http://127.0.0.1:18080/office', '127.0.0.1:18090'
	WHERE NOT EXISTS (SELECT 1 FROM website_config WHERE region_id = 'test1');

-- Columns (ColumnDaoAdapter, entity Column).
CREATE TABLE IF NOT EXISTS su_column (
	id TEXT,
	title TEXT,
	column_type INTEGER,
	source TEXT,
	content TEXT,
	picture_url TEXT,
	clicked_count INTEGER,
	publish_time TEXT,
	source_author TEXT,
	remark TEXT,
	region_id TEXT,
	order_num INTEGER,
	logined_user_id TEXT,
	third_part_url TEXT,
	nick_name TEXT,
	hash_code TEXT,
	detail_intro TEXT,
	channel_place INTEGER,
	need_token INTEGER
);

-- Column visits waiting to be counted (ColumnMiningDaoAdapter).
CREATE TABLE IF NOT EXISTS su_column_mining (
	id TEXT PRIMARY KEY,
	column_id TEXT
);

-- Module uses and banner taps waiting to be uploaded (MpModuleMiningDao, MpBannerMiningDaoAdapter).
CREATE TABLE IF NOT EXISTS mp_module_mining (
	id TEXT PRIMARY KEY,
	user_id TEXT,
	username TEXT,
	school_id TEXT,
	phone TEXT,
	owner_type INTEGER,
	platform_type INTEGER,
	name TEXT,
	module_id TEXT,
	creation_time TEXT
);

CREATE TABLE IF NOT EXISTS mp_banner_mining (
	id TEXT PRIMARY KEY,
	user_id TEXT,
	platform_type INTEGER,
	module_name TEXT,
	creation_time TEXT
);

-- Users known to the chat and address book (EtohUserDaoAdapter, entity EtohUser).
CREATE TABLE IF NOT EXISTS etoh_user (
	account_id TEXT,
	user_id TEXT,
	username TEXT,
	name TEXT,
	owner_type INTEGER,
	ext_info TEXT,
	is_friend INTEGER DEFAULT 0,
	update_time TEXT,
	head_icon_url TEXT
);

-- Conversations of the message list (MsgListDaoAdapter, entity MsgList).
CREATE TABLE IF NOT EXISTS msg_list (
	account_id TEXT,
	to_type INTEGER,
	to_id TEXT,
	modify_time TEXT,
	contact_modify_time TEXT
);

-- Groups the server made for an account (SystemGroupDao).
CREATE TABLE IF NOT EXISTS system_group (
	account_id TEXT,
	group_id TEXT,
	type INTEGER
);

-- Class circle shares, their praises and comments (ClassShareDaoAdapter); class photos and growth
-- records keep their praises and comments in the same two tables (ClassPhotoDaoAdapter,
-- ElecGrowDaoAdapter). creation_time of the class circle tables holds epoch milliseconds.
CREATE TABLE IF NOT EXISTS mp_common_class_share (
	id TEXT,
	class_id TEXT,
	user_id TEXT,
	words TEXT,
	pics TEXT,
	sounds TEXT,
	videos TEXT,
	share_type INTEGER,
	top_id TEXT,
	reply_user_id TEXT,
	reply_name TEXT,
	creation_time INTEGER,
	time_length INTEGER,
	video_time_length INTEGER,
	logined_user_id TEXT,
	real_name TEXT,
	head_icon_url TEXT,
	is_local TEXT,
	links TEXT,
	linkTexts TEXT
);

CREATE TABLE IF NOT EXISTS mp_common_class_share_praise (
	class_id TEXT,
	top_id TEXT,
	user_id TEXT,
	top_user_id TEXT,
	is_new INTEGER DEFAULT 0,
	creation_time INTEGER,
	logined_user_id TEXT,
	real_name TEXT,
	type INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS mp_common_class_share_comment (
	id TEXT,
	user_id TEXT,
	words TEXT,
	real_name TEXT,
	top_id TEXT,
	reply_user_id TEXT,
	reply_name TEXT,
	logined_user_id TEXT,
	creation_time INTEGER,
	type INTEGER DEFAULT 0
);

-- Class album posts (ClassPhotoDaoAdapter, entity ClassPhoto).
CREATE TABLE IF NOT EXISTS class_photo (
	id TEXT,
	user_id TEXT,
	class_id TEXT,
	user_name TEXT,
	creation_time TEXT,
	content_type INTEGER,
	content TEXT,
	owner_type INTEGER,
	local_url TEXT
);

-- Growth records (ElecGrowDaoAdapter, entity ElecGrow).
CREATE TABLE IF NOT EXISTS elec_grow (
	id TEXT,
	logined_user_id TEXT,
	account_id TEXT,
	creation_time TEXT,
	elec_grow_type INTEGER,
	content TEXT,
	teacher_id TEXT,
	local_image_url TEXT
);

-- IM tables (helper im): msg_detail (MsgDetailDaoAdapter), msg_group (MsgGroupDaoAdapter), msg_group_member (MsgGroupMemberDaoAdapter)
CREATE TABLE IF NOT EXISTS msg_detail (id TEXT NOT NULL, account_id TEXT NOT NULL, from_account_id TEXT, to_type INTEGER, to_id TEXT, is_out INTEGER DEFAULT 0, msg_type INTEGER, content TEXT, receive_time TEXT, is_readed INTEGER DEFAULT 0, is_sent INTEGER DEFAULT 0, file_name TEXT, is_sending INTEGER DEFAULT 0, is_atmsg INTEGER DEFAULT 0, PRIMARY KEY (id, account_id));
CREATE INDEX IF NOT EXISTS idx_msg_detail_conversation ON msg_detail (account_id, to_type, to_id);
CREATE TABLE IF NOT EXISTS msg_group (id TEXT PRIMARY KEY, name TEXT, member_hash TEXT, type INTEGER DEFAULT 0, is_muzzled INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS msg_group_member (group_id TEXT NOT NULL, account_id TEXT NOT NULL, PRIMARY KEY (group_id, account_id));
