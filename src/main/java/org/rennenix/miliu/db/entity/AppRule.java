/*
 * Plain entity for one app rule row, holding a package's label, name, rule value and foreground
 * time, set through the full constructor or setters.
 */
package org.rennenix.miliu.db.entity;

/**
 * 应用规则表
 */
public class AppRule {

    /**
     * Boxed Long, so it can be null, as it is after the no-argument constructor.
     */
    private Long id;

    /**
     * 应用名称
     */
    private String label;

    /**
     * 应用包名
     */
    private String packagename;

    /**
     * 应用名称
     */
    private String name;

    /**
     * 用户设置规则
     */
    private int rule;

    /**
     * 应用使用时间
     */
    private long forgroundTime;

	/**
	 * Copies all six values as given, with no checks on rule or time.
	 */
	public AppRule(Long id, String label, String packagename, String name,
			int rule, long forgroundTime) {
		this.id = id;
		this.label = label;
		this.packagename = packagename;
		this.name = name;
		this.rule = rule;
		this.forgroundTime = forgroundTime;
	}

	/**
	 * Leaves id and the strings null and rule and foreground time at 0 until setters fill them.
	 */
	public AppRule() {
	}

	public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

	public long getForgroundTime() {
		return this.forgroundTime;
	}

	public void setForgroundTime(long forgroundTime) {
		this.forgroundTime = forgroundTime;
	}

}
