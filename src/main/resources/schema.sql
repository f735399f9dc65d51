CREATE TABLE IF NOT EXISTS ClusterCost (
    NumOfCluster INT,
    CostOfCluster DOUBLE
);

CREATE TABLE IF NOT EXISTS ClusterResult (
    date VARCHAR(32),
    month DOUBLE,
    dayOfWeek DOUBLE,
    maxTemperature DOUBLE,
    minTemperature DOUBLE,
    averTemperature DOUBLE,
    averWetness DOUBLE,
    electricityPower DOUBLE,
    category INT
);

CREATE TABLE IF NOT EXISTS predictelectricity (
    date VARCHAR(32),
    actual DOUBLE,
    predict DOUBLE
);
